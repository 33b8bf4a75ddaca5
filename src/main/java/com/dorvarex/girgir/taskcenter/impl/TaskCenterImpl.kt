package com.dorvarex.girgir.taskcenter.impl

import com.dorvarex.girgir.personal.TaskCenterUrls
import com.dorvarex.girgir.taskcenter.api.ItaskCenter
import tv.athena.klog.api.KLog

/**
 * The task center lives in an H5 page; init logs the page address of the current environment.
 */
class TaskCenterImpl : ItaskCenter {
    override fun init() {
        KLog.i("TaskCenterImpl", "init url: ${TaskCenterUrls.getTaskCenterUrl("me")}")
    }
}
