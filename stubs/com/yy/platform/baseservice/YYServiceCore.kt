// Stand-in for the YY service channel SDK (com.yy.platform.baseservice): YYServiceCore.init opens the one
// in-process channel. It carries binds, RPC calls and group subscriptions to the in-memory backend
// (backend.Backend, the replacement of the app's server) and hands answers, status and pushes back on
// the main thread, as the listeners registered on it expect.
package com.yy.platform.baseservice

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.baseservice.profile.LogProfile
import com.yy.platform.baseservice.profile.ServiceProfileFactory
import com.yy.platform.baseservice.task.BindTask
import com.yy.platform.baseservice.task.BroadSubOrUnSubTask
import com.yy.platform.baseservice.task.BroadSubOrUnSubTaskV2
import com.yy.platform.baseservice.task.RPCTask
import com.yy.platform.baseservice.task.UnBindTask
import com.yy.platform.baseservice.utils.UserGroupType
import com.yy.platform.baseservice.utils.UserGroupTypeString
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicInteger

object YYServiceCore {
    private var channel: ServiceChannel? = null

    /** Opens the channel once; a later init keeps the session and only takes the new listeners. */
    @JvmStatic
    @Synchronized
    fun init(context: Context, appId: Long, areaCode: String, factory: ServiceProfileFactory,
             statusNotify: IChannelListener.IChannelStatusNotify): IChannel {
        val ch = channel ?: ServiceChannel().also { channel = it }
        ch.open(appId, factory.logProfile(), statusNotify)
        return ch
    }
}

/** Channel result codes (the sdk code of RPCCallback.onFail). */
object ChannelCode {
    const val SUCCESS = 0
    const val NOT_BOUND = 1
    const val SERVER_REFUSED = 2
    const val BAD_PACKET = 3
}

internal class ServiceChannel : IChannel, Backend.Session {
    private val main = Handler(Looper.getMainLooper())
    private val requestIds = AtomicInteger()
    private var statusNotify: IChannelListener.IChannelStatusNotify? = null
    private var log: LogProfile? = null
    private var forceUnBind: IChannelListener.IForceUnBindNotify? = null
    private var hiido: IChannelListener.IServiceHiidoMetricsStatisApi? = null
    private var reportPkt: IChannelListener.IReportPktApi? = null
    private val unicastListeners = CopyOnWriteArraySet<IChannelListener.IServiceUnicastNotify>()
    private val broadcastListeners = CopyOnWriteArraySet<IChannelListener.IServiceBroadcastNotify>()
    private val strBroadcastListeners = CopyOnWriteArraySet<IChannelListener.IServiceStrGroupBroadcastNotify>()
    private val groups = CopyOnWriteArraySet<UserGroupType>()
    private val strGroups = CopyOnWriteArraySet<String>()
    private var defaultHeaders: Map<String, String> = emptyMap()
    private var defaultRouteArgs: Map<String, String> = emptyMap()
    var appId = 0L
        private set
    @Volatile
    override var uid = 0L
        private set

    fun open(appId: Long, log: LogProfile?, statusNotify: IChannelListener.IChannelStatusNotify) {
        this.appId = appId
        this.log = log
        this.statusNotify = statusNotify
        Backend.connect(this)
        status(if (uid != 0L) STATUS_BINDED else STATUS_CONNECTED)
        log?.log(TAG, "channel open appId=$appId")
    }

    private fun status(code: Int) = main.post { statusNotify?.onStatus(code) }

    override fun bind(uid: Long, tokenType: Int, tokenProvider: IChannelListener.ITokenProvider,
                      callback: IRPCChannel.RPCCallback<BindTask.ResponseParam>): Int {
        val id = requestIds.incrementAndGet()
        val token = tokenProvider.getToken(uid) ?: ByteArray(0)
        val refused = Backend.bind(this, uid, token)
        if (refused != null) {
            main.post { callback.onFail(id, ChannelCode.SERVER_REFUSED, refused.code, Exception(refused.message)) }
            return id
        }
        this.uid = uid
        log?.log(TAG, "bound uid=$uid")
        main.post {
            callback.onSuccess(id, BindTask.ResponseParam().apply {
                mContext = ""; mResCode = 0; mResMsg = "bound"; mServerHeaders = emptyMap()
            })
            statusNotify?.onStatus(STATUS_BINDED)
        }
        return id
    }

    override fun unBind(callback: IRPCChannel.RPCCallback<UnBindTask.ResponseParam>): Int {
        val id = requestIds.incrementAndGet()
        if (uid == 0L) {
            main.post { callback.onFail(id, ChannelCode.NOT_BOUND, 0, Exception("not bound")) }
            return id
        }
        uid = 0L
        main.post {
            callback.onSuccess(id, UnBindTask.ResponseParam().apply { mContext = ""; mResCode = 0; mResMsg = "unbound" })
            statusNotify?.onStatus(STATUS_CONNECTED)
        }
        return id
    }

    override fun setForceUnBindListener(listener: IChannelListener.IForceUnBindNotify?) {
        forceUnBind = listener
    }

    /** The backend ends this session (the same uid bound elsewhere). */
    override fun kick(reason: Int, info: String) {
        val kicked = uid
        uid = 0L
        main.post {
            forceUnBind?.onForceOut(kicked, reason, info)
            statusNotify?.onStatus(STATUS_CONNECTED)
        }
    }

    override fun rpcCall(request: RPCTask.RequestParam, retryStrategy: Bundle?,
                         callback: IRPCChannel.RPCCallback<RPCTask.ResponseParam>): Int {
        val id = requestIds.incrementAndGet()
        val start = System.currentTimeMillis()
        val headers = HashMap(defaultHeaders).apply { request.mClientHeaders?.let { putAll(it) } }
        val answer = Backend.call(uid, request.mServerName, request.mFuncName, request.mRequestData ?: ByteArray(0), headers)
        val uri = "${request.mServerName}/${request.mFuncName}"
        hiido?.reportReturnCode(0, uri, System.currentTimeMillis() - start, answer.code.toString())
        main.post {
            when {
                answer.code == 0 -> callback.onSuccess(id, RPCTask.ResponseParam().apply {
                    mBusinessContext = request.mContext ?: ""
                    mResCode = 0
                    mResMsg = answer.message
                    mServerName = request.mServerName
                    mFuncName = request.mFuncName
                    mResponseData = answer.data
                    mProtoType = request.mProtoType ?: ""
                    mTraceId = request.mTraceId ?: ""
                    mServerHeaders = emptyMap()
                })
                answer.badPacket -> {
                    reportPkt?.reportPktError(answer.code, answer.message, uri)
                    callback.onFail(id, ChannelCode.BAD_PACKET, answer.code, Exception(answer.message))
                }
                else -> callback.onFail(id, ChannelCode.SERVER_REFUSED, answer.code, Exception(answer.message))
            }
        }
        return id
    }

    override fun subscribeBroadcast(groups: ArrayList<UserGroupType>,
                                    callback: IRPCChannel.RPCCallback<BroadSubOrUnSubTask.ResponseParam>): Int {
        this.groups.addAll(groups)
        return groupAnswer(callback) { BroadSubOrUnSubTask.ResponseParam().apply { mContext = ""; mResCode = 0 } }
    }

    override fun unSubscribeBroadcast(groups: ArrayList<UserGroupType>,
                                      callback: IRPCChannel.RPCCallback<BroadSubOrUnSubTask.ResponseParam>): Int {
        this.groups.removeAll(groups.toSet())
        return groupAnswer(callback) { BroadSubOrUnSubTask.ResponseParam().apply { mContext = ""; mResCode = 0 } }
    }

    override fun subscribeStrBroadcast(groups: Set<UserGroupTypeString>,
                                       callback: IRPCChannel.RPCCallback<BroadSubOrUnSubTaskV2.ResponseParam>): Int {
        strGroups.addAll(groups.map { it.mGroup })
        return groupAnswer(callback) { BroadSubOrUnSubTaskV2.ResponseParam().apply { mContext = ""; mResCode = 0 } }
    }

    override fun unSubscribeStrBroadcast(groups: Set<UserGroupTypeString>,
                                         callback: IRPCChannel.RPCCallback<BroadSubOrUnSubTaskV2.ResponseParam>): Int {
        strGroups.removeAll(groups.map { it.mGroup }.toSet())
        return groupAnswer(callback) { BroadSubOrUnSubTaskV2.ResponseParam().apply { mContext = ""; mResCode = 0 } }
    }

    private fun <T> groupAnswer(callback: IRPCChannel.RPCCallback<T>, answer: () -> T): Int {
        val id = requestIds.incrementAndGet()
        main.post { callback.onSuccess(id, answer()) }
        return id
    }

    override fun unicast(serverName: String, funcName: String, data: ByteArray) {
        val to = uid
        main.post { unicastListeners.forEach { it.onUnicast(to, serverName, funcName, null, data) } }
    }

    override fun broadcast(groupType: Long, groupId: Long, serverName: String, funcName: String, data: ByteArray) {
        if (UserGroupType(groupType, groupId) !in groups) return
        main.post { broadcastListeners.forEach { it.onBroadCast(uid, groupId, groupType, serverName, funcName, null, data) } }
    }

    override fun broadcast(group: String, serverName: String, funcName: String, data: ByteArray) {
        if (group !in strGroups) return
        main.post { strBroadcastListeners.forEach { it.onBroadCastFromStrGroup(uid, group, serverName, funcName, null, data) } }
    }

    override fun registUnicastListener(listener: IChannelListener.IServiceUnicastNotify) { unicastListeners.add(listener) }
    override fun unregistUnicastListener(listener: IChannelListener.IServiceUnicastNotify) { unicastListeners.remove(listener) }
    override fun registBroadcastListener(listener: IChannelListener.IServiceBroadcastNotify) { broadcastListeners.add(listener) }
    override fun unregistBroadcastListener(listener: IChannelListener.IServiceBroadcastNotify) { broadcastListeners.remove(listener) }
    override fun registBroadcastListener(listener: IChannelListener.IServiceStrGroupBroadcastNotify) { strBroadcastListeners.add(listener) }
    override fun unregistBroadcastListener(listener: IChannelListener.IServiceStrGroupBroadcastNotify) { strBroadcastListeners.remove(listener) }

    override fun setHiidoMetricsApi(appKey: String?, api: IChannelListener.IServiceHiidoMetricsStatisApi?) { hiido = api }
    override fun setReportPktApi(api: IChannelListener.IReportPktApi?) { reportPkt = api }
    override fun setDefaultHeaders(headers: Map<String, String>) { defaultHeaders = HashMap(headers) }
    override fun setDefaultRouteArgs(routeArgs: Map<String, String>) { defaultRouteArgs = HashMap(routeArgs) }

    companion object {
        private const val TAG = "YYServiceChannel"
        const val STATUS_CONNECTED = 3
        const val STATUS_BINDED = 6
    }
}
