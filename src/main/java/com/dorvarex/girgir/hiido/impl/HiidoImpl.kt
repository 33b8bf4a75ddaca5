/*
 * Implements IHiido on the Hiido SDK, and the device id is its only state. The id stays empty
 * until init finds the stored privacy agreement or updateHdid runs, and both paths mark the user
 * as agreed in the SDK. Events, login and push-token reports go straight to the SDK singleton,
 * with the current uid where the SDK call takes one.
 */
package com.dorvarex.girgir.hiido.impl

import android.content.Context
import com.dorvarex.girgir.channel.AppChannel
import com.dorvarex.girgir.framework.util.PrefsUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import com.yy.hiidostatis.inner.util.hdid.DeviceProxy
import tv.athena.annotation.ServiceRegister
import tv.athena.auth.api.AuthHelper
import tv.athena.klog.api.KLog

/**
 * Forwards the app's statistics to the Hiido SDK. The SDK is told the user agreed when the stored
 * privacy flag says so (at init) or when the device id is made after agreeing.
 */
@ServiceRegister(serviceInterface = IHiido::class)
class HiidoImpl : IHiido {

    /**
     * init and updateHdid write this and getHdid reads it. Volatile lets a read on another thread
     * see the latest write.
     */
    @Volatile
    private var hdid = ""

    override fun init(context: Context) {
        if (PrefsUtil.getInstance().getBoolean("is_agree_privacy_agreement", false)) {
            hdid = DeviceProxy.getHdid(context)
            HiidoSDK.instance().setUserAgreed(true)
            // appRun is called only here, on the agreed path; updateHdid does not call it.
            HiidoSDK.instance().appRun()
        }
        KLog.i(TAG, "init hdid=$hdid")
    }

    override fun sendEvent(eventId: String, label: String, vararg values: String) {
        val property = Property()
        // Keys start at 1, so the values ("a", "b") become key1=a and key2=b.
        values.forEachIndexed { i, value -> property.putString("key${i + 1}", value) }
        sendEvent(eventId, label, property)
    }

    override fun sendEvent(eventId: String, label: String, property: Property) {
        KLog.d(TAG, "sendEvent $eventId/$label $property")
        HiidoSDK.instance().reportTimesEvent(AuthHelper.getUid(), eventId, label, property)
    }

    override fun updateHdid(context: Context, onUpdated: () -> Unit) {
        // Here the SDK is marked agreed before the device id is read; init reads the id first.
        HiidoSDK.instance().setUserAgreed(true)
        hdid = DeviceProxy.getHdid(context)
        KLog.i(TAG, "updateHdid $hdid")
        // onUpdated runs synchronously on the caller's thread, after hdid has been set.
        onUpdated()
    }

    override fun getHdid(): String = hdid

    override fun getChannel(): String = AppChannel.getChannel()

    override fun reportLogin() {
        HiidoSDK.instance().reportLogin(AuthHelper.getUid())
    }

    override fun reportPushToken(token: String) {
        HiidoSDK.instance().reportPushToken(token)
    }

    override fun reportStatisticContent(act: String, content: Map<String, String>) {
        HiidoSDK.instance().reportStatisticContent(act, content)
    }

    companion object {
        private const val TAG = "HiidoImpl"
    }
}
