/*
 * Reports the status of a log upload from the feedback service. Progress and completion go to the
 * debug log, and completion or failure each show a toast.
 */
package com.dorvarex.girgir.personal.settings

import com.dorvarex.girgir.framework.util.ToastUtil
import tv.athena.feedback.api.FeedbackData
import tv.athena.klog.api.KLog

internal class UploadLogStatusListener : FeedbackData.FeedbackStatusListener {

    override fun onProgressChange(progress: Int) {
        KLog.debug(ShakeSettingFragment.TAG, "upload log progress: $progress")
    }

    override fun onComplete() {
        KLog.debug(ShakeSettingFragment.TAG, "upload log success")
        // The success text comes from the shared common resource module, not from this module's R.
        ToastUtil.show(com.dorvarex.girgir.commonresource.R.string.upload_log_success)
    }

    override fun onFailure(failReason: FeedbackData.FeedbackStatusListener.FailReason) {
        ToastUtil.show(com.dorvarex.girgir.commonresource.R.string.upload_log_fail)
    }
}
