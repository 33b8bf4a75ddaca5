/*
 * A no-argument callback that registers linkComponent's phoneStateListener with the system
 * TelephonyManager, so the listener receives call-state changes.
 */
package com.duowan.voice.videochat.link

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import androidx.fragment.app.FragmentActivity

internal class LinkComponentInitViewsLambda34(
    val activity: FragmentActivity,
    val linkComponent: LinkComponent
) : Function0<Unit> {
    override fun invoke() {
        val telephonyMgr =
            activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The listener stays registered until listen is called for it again with LISTEN_NONE.
        telephonyMgr.listen(linkComponent.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }
}
