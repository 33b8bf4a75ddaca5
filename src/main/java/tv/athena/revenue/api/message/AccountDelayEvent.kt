/*
 * Wraps an AccountDelayMessage as a RevenueEvent tagged with app id and channel.
 */
package tv.athena.revenue.api.message

import com.yy.mobile.framework.revenuesdk.payapi.bean.AccountDelayMessage

class AccountDelayEvent(
    val message: AccountDelayMessage,
    appId: Int,
    useChannel: Int
) : RevenueEvent(appId, useChannel)
