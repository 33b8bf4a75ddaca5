// Stand-in for the tv.athena service SDK API: the service channel contract that ServiceImpl implements.
package tv.athena.service.api.hide

import com.google.protobuf.nano.MessageNano
import com.yy.platform.baseservice.IChannelListener
import tv.athena.service.api.BroadcastGroup
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.IBindCallback
import tv.athena.service.api.IByteArrayCallback
import tv.athena.service.api.IDataCallback
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.ITokenProvider
import tv.athena.service.api.IUnPack
import tv.athena.service.api.IUnbindCallback

interface IService {
    fun getConnectStatus(): ConnectStatus
    fun bind(uid: Long, tokenType: Int, tokenProvider: ITokenProvider, callback: IBindCallback)
    fun bind(uid: Long, tokenType: Int, tokenProvider: IChannelListener.ITokenProvider, callback: IBindCallback)
    fun setKickByService(callback: IBindCallback)
    fun unbind(callback: IUnbindCallback)
    fun <T : MessageNano?> send(context: String, serverName: String, funcName: String, message: MessageNano,
                                clientHeader: Map<String, String>, callback: IMessageCallback<T>)
    fun <K : IUnPack?> send(context: String, serverName: String, funcName: String, message: ByteArray,
                            clientHeader: Map<String, String>, callback: IByteArrayCallback<K>)
    fun send(context: String, serverName: String, funcName: String, message: ByteArray, protoType: String,
             tranceid: String, clientHeader: Map<String, String>, callback: IDataCallback)
    fun subscribeBroadcast(groupList: ArrayList<BroadcastGroup>, callback: ISubscribeGroupTypeCallback)
    fun unsubscribeBroadcast(groupList: ArrayList<BroadcastGroup>, callback: ISubscribeGroupTypeCallback)
    fun subscribeStrBroadcast(groupList: Set<String>, callback: ISubscribeGroupTypeCallback)
    fun unSubscribeStrBroadcast(groupList: Set<String>, callback: ISubscribeGroupTypeCallback)
}
