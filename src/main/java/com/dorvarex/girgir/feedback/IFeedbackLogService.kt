package com.dorvarex.girgir.feedback

import android.app.Activity
import android.app.Application

/**
 * Feedback and customer service: log packs attached to the next feedback, and the feedback / customer service pages.
 */
interface IFeedbackLogService {
    fun init(app: Application)

    fun toFeedback(activity: Activity, type: Int)

    fun toKefu(activity: Activity)

    fun addExtendFeedbackPack(pack: ExtendFeedbackPack)
}
