/*
 * Runs as a click action: each invoke sends an analytics event, then opens the item's jumpUrl in a
 * web view started from the fragment's activity.
 */
package com.dorvarex.girgir.personal

import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.personal.bean.PersonTabConfig
import com.dorvarex.girgir.webview.api.IWebViewService
import tv.athena.core.axis.Axis

class TaskCenterItemAction(private val item: PersonTabConfig.JumpItem, private val fragment: PersonalFragment) : () -> Unit {
    override fun invoke() {
        // A service missing from Axis makes its call do nothing.
        Axis.getService(IHiido::class.java)?.sendEvent("20205", "0003", "1")
        Axis.getService(IWebViewService::class.java)?.openWebView(fragment.requireActivity(), item.jumpUrl)
    }
}
