// Stand-in for the tv.athena service SDK API: the callback contracts of bind, unbind, subscribe and the
// three kinds of send (protobuf message, unpacked bytes, raw data) that ServiceImpl serves.
package tv.athena.service.api

import android.os.Bundle
import com.google.protobuf.nano.MessageNano

interface ITokenProvider {
    fun getToken(uid: Long): String
}

interface IBindCallback {
    fun onBindSuccess(response: BindResponse)
    fun onBindFail(errorCode: ServiceFailResult, ex: Exception?)
    fun onKickOut(userId: Long, resultCode: Int, description: String)
}

interface IUnbindCallback {
    fun onBindSuccess(context: String, resultCode: Int, descption: String)
    fun onBindFail(errorCode: ServiceFailResult, ex: Exception?)
}

interface ISubscribeGroupTypeCallback {
    fun onSuccess(context: String, resultCode: Int)
    fun onFail(failResult: ServiceFailResult, ex: Exception?)
}

/** get() gives the empty message the answer is parsed into. */
interface IMessageCallback<T : MessageNano?> {
    fun get(): T
    fun onMessageSuccess(response: MessageResponse<T>)
    fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?)
}

/** A message callback that brings its own retry strategy for the channel. */
interface IMessageCusRetryCallback<T : MessageNano?> : IMessageCallback<T> {
    fun getRetryStrategy(): Bundle
}

interface IUnPack {
    fun unPack(data: ByteArray): Boolean
}

interface IByteArrayCallback<K : IUnPack?> {
    fun get(): K
    fun onMessageSuccess(response: UnpackResponse<K>)
    fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?)
}

interface IByteArrayCusRetryCallback<K : IUnPack?> : IByteArrayCallback<K> {
    fun getRetryStrategy(): Bundle
}

interface IDataCallback {
    fun onMessageSuccess(response: DataResponse)
    fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?)
}

interface IDataCusRetryCallback : IDataCallback {
    fun getRetryStrategy(): Bundle
}
