/*
 * On each change of the observed Boolean, logs the value and launches a GlobalScope coroutine in
 * which only the caller side places the call through linkComponent.call().
 */
package com.duowan.voice.videochat.link

import androidx.lifecycle.Observer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog

class LinkComponent6(private val linkComponent: LinkComponent) : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        onCallLiveDataChanged(t)
    }

    private fun onCallLiveDataChanged(it: Boolean?) {
        KLog.i(LinkComponent.logTag(), "callLiveData $it")
        // GlobalScope is tied to no lifecycle, so the coroutine keeps running whatever the state
        // of the host screen.
        GlobalScope.launch {
            if (linkComponent.isCaller()) {
                linkComponent.call()
            }
        }
    }
}
