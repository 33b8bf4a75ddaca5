/*
 * Supplies the Axis service locator with the single FeedbackLogServiceImpl object whenever
 * IFeedbackLogService is requested.
 */
package com.dorvarex.girgir.feedback

import com.dorvarex.girgir.feedback.impl.FeedbackLogServiceImpl

import tv.athena.core.axis.AxisProvider

class `IFeedbackLogService$$AxisBinder`: AxisProvider<IFeedbackLogService> {
    override fun buildAxisPoint(c: Class<IFeedbackLogService>): IFeedbackLogService {
        return FeedbackLogServiceImpl
    }
}
