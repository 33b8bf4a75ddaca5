// Stand-in for the tv.athena revenue SDK: the gift broadcasts it posts on Sly (one gift, several gifts at once, the
// end of a combo).
package tv.athena.revenue.api.message

import tv.athena.core.sly.SlyMessage

data class GiftBroadcastInfo(val uid: Long, val recvUid: Long, val propsId: Int, val count: Int) : SlyMessage

data class MultiGiftBroadcastInfo(val uid: Long, val gifts: List<GiftBroadcastInfo>) : SlyMessage

data class GiftComboFinishInfoEvent(val uid: Long, val propsId: Int, val comboCount: Int) : SlyMessage
