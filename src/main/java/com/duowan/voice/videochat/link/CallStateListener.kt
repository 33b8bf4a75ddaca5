/*
 * Stops the current chat, passing true to stopChat, whenever the phone reports the off-hook state,
 * which covers both answering and dialling a call.
 */
package com.duowan.voice.videochat.link

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import tv.athena.klog.api.KLog

internal class CallStateListener(private val component: LinkComponent) : PhoneStateListener() {
    override fun onCallStateChanged(state: Int, phoneNumber: String?) {
        super.onCallStateChanged(state, phoneNumber)
        KLog.i(
            LinkComponent.TAG,
            "createPhoneBroadcastReceiver() state: $state"
        )
        // Ringing and idle states are only logged.
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            KLog.i(
                LinkComponent.TAG,
                "接听时、拨打时挂断"
            )
            component.stopChat(true)
        }
    }
}
