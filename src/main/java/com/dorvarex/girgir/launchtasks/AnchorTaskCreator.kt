package com.dorvarex.girgir.launchtasks

/** Makes the task that stands for a task name added to LaunchTaskManager.Builder. */
interface AnchorTaskCreator {
    fun createTask(taskName: String): AsyncLaunchTask?
}
