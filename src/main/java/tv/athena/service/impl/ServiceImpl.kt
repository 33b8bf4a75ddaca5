/*
 * Implements IService as a process-wide singleton over one YYServiceCore channel. start must run
 * first. It registers this object with ServiceManager, creates the channel, and attaches the
 * status, unicast, broadcast, Hiido and packet-error listeners plus any default headers and route
 * args. Until then channel is null and every call below is skipped through ?. without any error.
 * Each send opens a PerfMonitor timing and hands its key to a callback object that ends it. The
 * callback and listener classes read scode, defaultScode and connectStatus back from here.
 */
package tv.athena.service.impl

import android.os.Bundle
import com.google.protobuf.nano.MessageNano
import com.yy.platform.baseservice.IChannel
import com.yy.platform.baseservice.IChannelListener
import com.yy.platform.baseservice.YYServiceCore
import com.yy.platform.baseservice.task.RPCTask
import com.yy.platform.baseservice.utils.UserGroupType
import com.yy.platform.baseservice.utils.UserGroupTypeString
import tv.athena.klog.api.KLog
import tv.athena.service.api.BroadcastGroup
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.IBindCallback
import tv.athena.service.api.IByteArrayCallback
import tv.athena.service.api.IByteArrayCusRetryCallback
import tv.athena.service.api.IDataCallback
import tv.athena.service.api.IDataCusRetryCallback
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.IMessageCusRetryCallback
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.ITokenProvider
import tv.athena.service.api.IUnPack
import tv.athena.service.api.IUnbindCallback
import tv.athena.service.api.ServiceManager
import tv.athena.service.api.hide.IService
import tv.athena.util.AppContext
import tv.athena.util.perf.PerfMonitor
import java.util.concurrent.atomic.AtomicLong

internal object ServiceImpl : IService {

    /**
     * Null until start; while it is null, bind, send, subscribe and the register helpers do
     * nothing.
     */
    private var channel: IChannel? = null

    /**
     * Written by ChannelStatusListener when the status changes, and returned by getConnectStatus.
     */
    internal var connectStatus: ConnectStatus = ConnectStatus.UNKNOWN

    /**
     * Replaced by the caller's value in start. Hiido metrics are duplicated under it only when it
     * is above zero.
     */
    internal var scode = 50230

    /**
     * Used for this layer's own Hiido counts and PerfMonitor timings. Nothing in these files
     * reassigns it.
     */
    internal var defaultScode = 50230

    /**
     * Shared by all three send overloads, so timing keys differ even when two sends share a
     * millisecond, server and function.
     */
    private val sendSeq = AtomicLong()

    fun start(
        appId: Long,
        areaCode: String,
        serverIp: String,
        port: Int,
        headers: Map<String, String>,
        routeArgs: Map<String, String>,
        serviceScode :Int
    ) {
        ServiceManager.register(this)
        scode = serviceScode
        KLog.i("ServiceImpl", "Sevice start")
        // The status listener goes to init itself, while the other listeners are attached
        // afterwards. An empty serverIp makes the profile factory return no fixed address.
        channel = YYServiceCore.init(AppContext.context, appId, areaCode, ServiceProfileFactoryImpl(serverIp, port), ChannelStatusListener)
        registerUnicast()
        registerBroadcast()

        channel?.setHiidoMetricsApi("", HiidoMetricsReporter()) // 注册Hiido
        registerReportPktApi()

        if (headers.isNotEmpty()) {
            channel?.setDefaultHeaders(headers)
        }
        if (routeArgs.isNotEmpty()) {
            channel?.setDefaultRouteArgs(routeArgs)
        }
    }

    override fun getConnectStatus() = connectStatus

    override fun bind(
        uid: Long,
        tokenType: Int,
        tokenProvider: ITokenProvider,
        callback: IBindCallback
    ) {
        KLog.w(
            "ServiceImpl",
            "api bind(uid: Long, tokenType: Int, tokenProvider: ITokenProvider, callback: IBindCallback) is Deprecated, call bind(uid: Long, tokenType: Int, tokenProvider: IChannelListener.ITokenProvider, callback: IBindCallback) instead"
        )
        // The older provider is wrapped in TokenProviderAdapter, which turns its token into bytes
        // on each request, and the call is delegated to the overload below.
        bind(uid, tokenType, TokenProviderAdapter(tokenProvider), callback)
    }

    override fun bind(
        uid: Long,
        tokenType: Int,
        tokenProvider: IChannelListener.ITokenProvider,
        callback: IBindCallback
    ) {
        // The result reaches the caller through BindCallback, which also calls setKickByService on
        // success.
        channel?.bind(uid, tokenType, tokenProvider, BindCallback(callback))
    }

    override fun setKickByService(callback: IBindCallback) {
        // Called by BindCallback after each successful bind, so kick-outs are reported to that
        // bind's callback.
        channel?.setForceUnBindListener(ForceUnbindListener(callback))
    }

    override fun unbind(callback: IUnbindCallback) {
        // The result comes back through UnbindCallback, which reports it via the callback's
        // onBindSuccess and onBindFail.
        channel?.unBind(UnbindCallback(callback))
    }

    override fun <T : MessageNano?> send(
        context: String,
        serverName: String,
        funcName: String,
        message: MessageNano,
        clientHeader: Map<String, String>,
        callback: IMessageCallback<T>
    ) {
        // The key is millis, server, function and a sequence number, e.g. "123_svc_fn_7". It is used
        // to end this timing in the callback.
        val key = "${System.currentTimeMillis()}_${serverName}_${funcName}_${sendSeq.incrementAndGet()}"
        // The timing name is server and function joined by "_". SendMessageCallback ends the same
        // key with "0", "UnPackFail" or "RpcFail".
        PerfMonitor.start(defaultScode, serverName+"_"+funcName, key)
        // The message is serialized with protobuf-nano and tagged "protobuf". The retry Bundle
        // comes from the callback when it implements IMessageCusRetryCallback, otherwise it is
        // empty.
        channel?.rpcCall(
            RPCTask.RequestParam(
                context,
                serverName,
                funcName,
                MessageNano.toByteArray(message),
                "protobuf",
                null,
                clientHeader,
                null
            ), getMessageRetryBundle(callback), SendMessageCallback(serverName,funcName,callback,key,message)
        )
    }

    /**
     * Sends bytes the caller already packed, with an empty proto type. SendByteArrayCallback
     * unpacks the reply into the callback's IUnPack.
     */
    override fun <K : IUnPack?> send(
        context: String,
        serverName: String,
        funcName: String,
        message: ByteArray,
        clientHeader: Map<String, String>,
        callback: IByteArrayCallback<K>
    ) {
        // Same key scheme as the protobuf overload; e.g. "1000_svc_fn_8" when the shared counter
        // reaches 8.
        val key = "${System.currentTimeMillis()}_${serverName}_${funcName}_${sendSeq.incrementAndGet()}"
        PerfMonitor.start(defaultScode, serverName+"_"+funcName, key)
        channel?.rpcCall(
            RPCTask.RequestParam(
                context,
                serverName,
                funcName,
                message,
                "",
                null,
                clientHeader,
                null
            ), getByteArrayRetryBundle(callback), SendByteArrayCallback(serverName,funcName,callback,key,message))
    }

    /**
     * Sends bytes with a caller-chosen proto type and trace id. SendDataCallback returns the reply
     * unparsed.
     */
    override fun send(
        context: String,
        serverName: String,
        funcName: String,
        message: ByteArray,
        protoType: String,
        tranceid: String,
        clientHeader: Map<String, String>,
        callback: IDataCallback
    ) {
        val key = "${System.currentTimeMillis()}_${serverName}_${funcName}_${sendSeq.incrementAndGet()}"
        PerfMonitor.start(defaultScode, serverName+"_"+funcName, key)
        channel?.rpcCall(
            RPCTask.RequestParam(
                context,
                serverName,
                funcName,
                message,
                protoType,
                null,
                clientHeader,
                tranceid
            ), getDataRetryBundle(callback), SendDataCallback(serverName,funcName,callback,key,message))
    }

    override fun subscribeBroadcast(
        groupList: ArrayList<BroadcastGroup>,
        callback: ISubscribeGroupTypeCallback
    ) {
        // Numeric groups become UserGroupType pairs before reaching the channel.
        // SubscribeBroadcastCallback reports the outcome.
        channel?.subscribeBroadcast(
            groupList.toUserGroupTypes(),
            SubscribeBroadcastCallback(callback)
        )
    }

    override fun unsubscribeBroadcast(
        groupList: ArrayList<BroadcastGroup>,
        callback: ISubscribeGroupTypeCallback
    ) {
        channel?.unSubscribeBroadcast(
            groupList.toUserGroupTypes(),
            UnsubscribeBroadcastCallback(callback)
        )
    }

    override fun subscribeStrBroadcast(
        groupList: Set<String>,
        callback: ISubscribeGroupTypeCallback
    ) {
        // String group names are wrapped in UserGroupTypeString and go through the V2 subscribe
        // task callbacks instead of the numeric ones.
        channel?.subscribeStrBroadcast(
            groupList.map { UserGroupTypeString(it) }.toSet(),
            SubscribeStrBroadcastCallback(callback)
        )
    }

    override fun unSubscribeStrBroadcast(
        groupList: Set<String>,
        callback: ISubscribeGroupTypeCallback
    ) {
        channel?.unSubscribeStrBroadcast(
            groupList.map { UserGroupTypeString(it) }.toSet(),
            UnsubscribeStrBroadcastCallback(callback)
        )
    }

    /**
     * Each listener is an object, so these fields name the one shared instance that every register
     * and unregister call refers to.
     */
    private val unicastListener = UnicastListener

    private val strGroupBroadcastListener = StrGroupBroadcastListener

    private val broadcastListener = BroadcastListener

    private val reportPktApi = ReportPktListener

    private fun registerUnicast() {
        KLog.i("ServiceImpl", "registerUnicast")
        // Removed before being added, so running registration again does not stack the same
        // listener.
        channel?.unregistUnicastListener(unicastListener)
        channel?.registUnicastListener(unicastListener)
    }

    private fun registerBroadcast() {
        KLog.i("ServiceImpl", "registerBroadcast")
        // The numeric-group and string-group broadcast listeners both go through the same
        // broadcast registration calls.
        channel?.unregistBroadcastListener(broadcastListener)
        channel?.unregistBroadcastListener(strGroupBroadcastListener)
        channel?.registBroadcastListener(broadcastListener)
        channel?.registBroadcastListener(strGroupBroadcastListener)
    }

    private fun registerReportPktApi(){
       channel?.setReportPktApi(reportPktApi)
    }

    /**
     * Builds a new list in input order; e.g. groups (type 1, id 100) and (type 2, id 200) become
     * UserGroupType(1, 100) and UserGroupType(2, 200).
     */
    private fun ArrayList<BroadcastGroup>.toUserGroupTypes() =
        arrayListOf<UserGroupType>().apply {
            for (group in this@toUserGroupTypes) {
                add(UserGroupType(group.type, group.id))
            }
        }

    /**
     * A callback that also implements its custom-retry interface supplies its own Bundle; any
     * other callback gets an empty Bundle. The two helpers below apply the same rule to their
     * callback types.
     */
    private fun <K : IUnPack?> getByteArrayRetryBundle(callback: IByteArrayCallback<K>): Bundle =
        if (callback is IByteArrayCusRetryCallback) {
            callback.getRetryStrategy()
        } else {
            Bundle()
        }

    private fun getDataRetryBundle(callback: IDataCallback): Bundle =
        if (callback is IDataCusRetryCallback) {
            callback.getRetryStrategy()
        } else {
            Bundle()
        }

    private fun <T : MessageNano?> getMessageRetryBundle(callback: IMessageCallback<T>): Bundle =
        if (callback is IMessageCusRetryCallback) {
            callback.getRetryStrategy()
        } else {
            Bundle()
        }
}
