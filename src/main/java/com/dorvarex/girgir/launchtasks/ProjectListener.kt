package com.dorvarex.girgir.launchtasks

/** Told when the launch project starts, after each task, and once every task has finished. */
interface ProjectListener {
    fun onProjectStart()

    fun onTaskFinish(taskName: String)

    fun onProjectFinish()
}
