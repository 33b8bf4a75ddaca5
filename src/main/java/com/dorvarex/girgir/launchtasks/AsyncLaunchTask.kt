package com.dorvarex.girgir.launchtasks

/**
 * One start-up step run by LaunchTaskManager once the tasks it depends on have finished.
 * Tasks run on a worker thread unless isRunOnMainThread() says otherwise; among the tasks that
 * become ready together, a higher priority() is dispatched first.
 */
abstract class AsyncLaunchTask(val name: String) {

    abstract fun run()

    open fun isRunOnMainThread(): Boolean = false

    open fun priority(): Int = 0
}
