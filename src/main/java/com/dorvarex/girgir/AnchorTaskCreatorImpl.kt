/*
 * Maps a launch task name to a new task instance, so startup code that holds only names can build
 * the matching tasks when it needs them.
 */
package com.dorvarex.girgir

import com.dorvarex.girgir.launchtasks.AnchorTaskCreator
import com.dorvarex.girgir.launchtasks.AsyncLaunchTask
import com.dorvarex.girgir.launchtasks.tasks.FeedbackWebViewLaunchTask
import com.dorvarex.girgir.launchtasks.tasks.LoginLaunchTask
import com.dorvarex.girgir.launchtasks.tasks.MainLaunchTask
import com.dorvarex.girgir.launchtasks.tasks.SyncMainLaunchTask
import com.dorvarex.girgir.launchtasks.tasks.UserImLaunchTask

/** Builds the launch task behind each TASK_NAME that GirGirApplication adds. */
class AnchorTaskCreatorImpl : AnchorTaskCreator {
    /**
     * Each call builds a new instance. A name that matches no TASK_NAME returns null rather than
     * throwing, so callers must handle a missing task.
     */
    override fun createTask(taskName: String): AsyncLaunchTask? = when (taskName) {
        SyncMainLaunchTask.TASK_NAME -> SyncMainLaunchTask()
        MainLaunchTask.TASK_NAME -> MainLaunchTask()
        LoginLaunchTask.TASK_NAME -> LoginLaunchTask()
        FeedbackWebViewLaunchTask.TASK_NAME -> FeedbackWebViewLaunchTask()
        UserImLaunchTask.TASK_NAME -> UserImLaunchTask()
        else -> null
    }
}
