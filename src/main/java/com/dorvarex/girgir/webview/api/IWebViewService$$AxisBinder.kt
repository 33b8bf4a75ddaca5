/*
 * Gives Axis a new WebViewServiceImpl on each build. The class has no fields, so instances are
 * interchangeable.
 */
package com.dorvarex.girgir.webview.api

import com.dorvarex.girgir.webview.impl.WebViewServiceImpl
import tv.athena.core.axis.AxisProvider

class `IWebViewService$$AxisBinder` : AxisProvider<IWebViewService> {
    override fun buildAxisPoint(c: Class<IWebViewService>): IWebViewService = WebViewServiceImpl()
}
