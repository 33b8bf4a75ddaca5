// Stand-in for the tv.athena live SDK: the Sly binding of LinkMicService to the service channel's unicasts.
package tv.athena.live.api.link_mic

import android.os.Message
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.Unicast

class `LinkMicService$$SlyBinder`(private val target: LinkMicService, private val dispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    override fun messages(): ArrayList<SlyBridge.MessageDef> = arrayListOf(SlyBridge.MessageDef(Unicast::class.java, true, false, 0L))

    override fun handlerMessage(message: Message) {
        (message.obj as? Unicast)?.let { target.onUnicast(it) }
    }
}
