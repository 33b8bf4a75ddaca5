// Stand-in for the tv.athena revenue SDK: the broadcast that a paid order was consumed (credited).
package tv.athena.revenue.api.event

import com.yy.mobile.framework.revenuesdk.payapi.bean.ConsumeConfirmMessage
import tv.athena.core.sly.SlyMessage

class PayConsumeConfirmEvent(val message: ConsumeConfirmMessage) : SlyMessage
