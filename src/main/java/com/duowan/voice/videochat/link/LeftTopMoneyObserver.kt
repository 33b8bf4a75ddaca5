/*
 * Logs each MoneyData update and forwards it to the chat view's left-top money view; when
 * getChatView returns null, the update is dropped.
 */
package com.duowan.voice.videochat.link

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import tv.athena.klog.api.KLog

internal class LeftTopMoneyObserver(
    private val activity: FragmentActivity,
    private val component: LinkComponent
) : Observer<LinkDataSource.MoneyData> {
    override fun onChanged(data: LinkDataSource.MoneyData) {
        showLeftTopMoneyView(data)
    }

    private fun showLeftTopMoneyView(data: LinkDataSource.MoneyData) {
        KLog.i(
            LinkComponent.TAG,
            "showLeftTopMoneyView $data"
        )
        component.getChatView()?.showLeftTopMoneyView(data)
    }
}
