/*
 * Wraps a CurrencyChargeMessage as a RevenueEvent payload, passing uesChannel up as the channel.
 */
package tv.athena.revenue.api.message

import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage

class CurrencyChargeEvent(
    val message: CurrencyChargeMessage,
    appId: Int,
    uesChannel: Int
) : RevenueEvent(appId, uesChannel)
