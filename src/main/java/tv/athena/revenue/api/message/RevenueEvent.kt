package tv.athena.revenue.api.message

import tv.athena.core.sly.SlyMessage

/**
 * Base of the revenue broadcasts posted on Sly: the app id and the channel they belong to.
 */
open class RevenueEvent(val appId: Int, val useChannel: Int) : SlyMessage
