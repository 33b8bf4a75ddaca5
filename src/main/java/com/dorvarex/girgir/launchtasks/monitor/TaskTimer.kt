/*
 * Measures one wall-clock span from start to stop. It also keeps a concurrent map of per-task
 * durations keyed by name, where recording a name again overwrites its value.
 */
package com.dorvarex.girgir.launchtasks.monitor

import java.util.concurrent.ConcurrentHashMap

class TaskTimer {

    private var startTime: Long = 0
    var elapsedTime: Long = 0
        private set

    val taskTimes: MutableMap<String, Long> = ConcurrentHashMap()

    // 记录每个任务的执行时间
    fun recordTask(taskName: String, timeMillis: Long) {
        taskTimes[taskName] = timeMillis
    }

    // 开始计时
    fun start() {
        startTime = System.currentTimeMillis()
    }

    // 停止计时
    fun stop() {
        val endTime = System.currentTimeMillis()
        // If stop runs without a prior start, startTime is still 0, so elapsedTime becomes the
        // full current epoch milliseconds.
        elapsedTime = endTime - startTime
    }
}
