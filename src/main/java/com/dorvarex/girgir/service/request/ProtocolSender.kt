package com.dorvarex.girgir.service.request

import com.google.protobuf.nano.CodedInputByteBufferNano
import com.google.protobuf.nano.MessageNano
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.ServiceManager

/**
 * Hands a request to the started service channel. Before the channel is started (RPC init waits for
 * privacy consent) the request is dropped, as the channel does, and the callback never fires.
 */
object ProtocolSender {

    fun <T : MessageNano> send(req: ProtocolRequest, callBack: IMessageCallback<T>) {
        // An unset message goes out empty; the server then sees its defaults.
        val message: MessageNano = req.reqParam ?: object : MessageNano() {
            override fun mergeFrom(input: CodedInputByteBufferNano): MessageNano = this
        }
        ServiceManager.get()?.send("", req.serverName ?: "", req.functionName ?: "", message, mapOf(), callBack)
    }
}
