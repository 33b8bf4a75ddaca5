/*
 * Registers interest in Unicast messages with the Sly bridge and forwards each one to
 * FaceIdentifyServiceImpl.onUnicast. The service is held weakly, so once it is collected
 * handlerMessage returns without effect; a message whose object is not a Unicast is ignored.
 */
package com.dorvarex.girgir.faceidentify.impl

import android.os.Message
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.Unicast

/** Hands the unicasts to FaceIdentifyServiceImpl.onUnicast. */
class `FaceIdentifyServiceImpl$$SlyBinder`(service: FaceIdentifyServiceImpl, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    private val target: WeakReference<FaceIdentifyServiceImpl> = WeakReference(service)

    override fun messages(): ArrayList<SlyBridge.MessageDef> =
        arrayListOf(SlyBridge.MessageDef(Unicast::class.java, true, false, 0L))

    override fun handlerMessage(msg: Message) {
        val service = target.get() ?: return
        (msg.obj as? Unicast)?.let(service::onUnicast)
    }
}
