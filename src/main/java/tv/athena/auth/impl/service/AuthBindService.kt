/*
 * Wraps ServiceBinder so auth code binds, unbinds and reads connection state through its own
 * types. Each call first checks the enabled flag; when it is off, the service layer is bypassed
 * and fixed results are returned. When it is on, anonymous adapters turn service-layer callbacks
 * and results into Auth wrappers. register subscribes the object to Sly, whose generated binder
 * routes ConnectStatusChanged events to serviceStateChange, which reposts them as
 * AuthConnectStatusMessage.
 */
package tv.athena.auth.impl.service

import android.os.Message
import java.lang.ref.WeakReference
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.BindResponse
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.IBindCallback
import tv.athena.service.api.ISvcService
import tv.athena.service.api.ITokenProvider
import tv.athena.service.api.IUnbindCallback
import tv.athena.service.api.ServiceBinder
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.event.ConnectStatusChanged

object AuthBindService {
    // When false, bind/unbind report success at once and the status is always BINDED
    private var enabled = true

    /**
     * Every step is a safe call, so nothing happens and nothing is reported when ISvcService is
     * not registered or returns no config.
     */
    fun updateAppId(appId: Long) {
        Axis.getService(ISvcService::class.java)?.config()?.setAppId(appId)?.apply()
    }

    /**
     * Forwards to ServiceBinder, adapting the token provider and turning each result into its Auth
     * wrapper; kick-outs pass through unchanged. When disabled, success arrives synchronously with
     * an empty response and no token is ever requested.
     */
    fun bind(appId: Long, bindType: Int, tokenProvider: AuthTokenProvider, callback: AuthBindCallback) {
        if (!enabled) {
            callback.onBindSuccess(AuthBindResponse(BindResponse("", 0, "", emptyMap())))
            return
        }
        ServiceBinder.bind(appId, bindType, object : ITokenProvider {
            override fun getToken(uid: Long): String {
                return tokenProvider.getToken(uid)
            }
        }, object : IBindCallback {
            override fun onBindSuccess(response: BindResponse) {
                callback.onBindSuccess(AuthBindResponse(response))
            }

            override fun onBindFail(errorCode: ServiceFailResult, ex: Exception?) {
                callback.onBindFail(AuthServiceFailResult(errorCode), ex)
            }

            override fun onKickOut(userId: Long, resultCode: Int, description: String) {
                callback.onKickOut(userId, resultCode, description)
            }

        })
    }

    /**
     * Same adapter pattern as bind; success arguments are passed on untouched, and only failures
     * are wrapped.
     */
    fun unbind(callback: AuthUnbindCallback) {
        if (!enabled) {
            callback.onBindSuccess("", 0, "")
            return
        }
        ServiceBinder.unbind(object : IUnbindCallback {
            override fun onBindSuccess(
                context: String,
                resultCode: Int,
                descption: String
            ) {
                callback.onBindSuccess(context, resultCode, descption)
            }

            override fun onBindFail(errorCode: ServiceFailResult, ex: Exception?) {
                callback.onBindFail(AuthServiceFailResult(errorCode), ex)
            }
        })
    }

    fun getConnectStatus(): AuthConnectStatus {
        if (!enabled) {
            return AuthConnectStatus.BINDED
        }
        return toAuthConnectStatus(ServiceBinder.getConnectStatus())
    }

    /**
     * Has no effect when disabled, so no status events reach serviceStateChange then.
     */
    fun register() {
        if (!enabled) {
            return
        }
        // Dropping any earlier subscription first means repeated register calls leave a single
        // subscription.
        Sly.unSubscribe(this)
        Sly.subscribe(this)
    }

    /**
     * Called by the Sly binder below for each ConnectStatusChanged; reposts the status in auth
     * form so listeners need not depend on service-layer types.
     */
    @MessageBinding
    fun serviceStateChange(event: ConnectStatusChanged) {
        Sly.postMessage(AuthConnectStatusMessage(toAuthConnectStatus(event.status)))
    }


    /**
     * The when has no else branch, so every ConnectStatus value must appear here; a value added to
     * that type needs a branch too.
     */
    private fun toAuthConnectStatus(status: ConnectStatus): AuthConnectStatus {
        return when (status) {
            ConnectStatus.INIT -> AuthConnectStatus.INIT
            ConnectStatus.CONNECTING -> AuthConnectStatus.CONNECTED
            ConnectStatus.CONNECT_TIMEOUT -> AuthConnectStatus.CONNECT_TIMEOUT
            ConnectStatus.CONNECTED -> AuthConnectStatus.CONNECTED
            ConnectStatus.CLOSED -> AuthConnectStatus.CLOSED
            ConnectStatus.CLOSE -> AuthConnectStatus.CLOSE
            ConnectStatus.BINDED -> AuthConnectStatus.BINDED
            ConnectStatus.UNKNOWN -> AuthConnectStatus.UNKNOWN
        }
    }
}

// Dispatches Sly messages to the @MessageBinding methods of AuthBindService
class `AuthBindService$$SlyBinder` internal constructor(
    service: AuthBindService,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    /**
     * Held weakly; once cleared, handlerMessage drops messages instead of keeping the service
     * reachable.
     */
    private val target = WeakReference(service)
    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        return ArrayList<SlyBridge.MessageDef>().apply {
            // Only ConnectStatusChanged is registered; handlerMessage ignores any other
            // payload.
            val subMessage = SlyBridge.MessageDef(ConnectStatusChanged::class.java, true, false, 0L)
            add(subMessage)
        }
    }

    override fun handlerMessage(message: Message) {
        val service = target.get() ?: return
        val data = message.obj
        when (data) {
            is ConnectStatusChanged -> {
                service.serviceStateChange(data)
            }
            else -> {
            }
        }
    }
}
