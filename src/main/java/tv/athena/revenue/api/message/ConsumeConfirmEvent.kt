/*
 * Carries a ConsumeConfirmMessage in a RevenueEvent, keeping the message private to this class.
 */
package tv.athena.revenue.api.message

import com.yy.mobile.framework.revenuesdk.payapi.bean.ConsumeConfirmMessage

class ConsumeConfirmEvent(
    private val message: ConsumeConfirmMessage,
    appId: Int,
    useChannel: Int
) : RevenueEvent(appId, useChannel)
