package com.dorvarex.girgir.schemalaunch

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dorvarex.girgir.SplashActivity
import com.dorvarex.girgir.revenue.api.pay.PayUpEvent
import com.dorvarex.girgir.webview.api.IWebViewService
import net.urigo.common.annotation.UriModule
import net.urigo.common.annotation.UriRoute
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

/** The app's own in-app links: the splash a tapped push opens, and H5 pages. */
@UriModule
class AppUriRoutes {

    /** Opens the splash, which routes [extraUri] once the app is up (SplashViewModel.handlePushIntent). */
    @UriRoute(url = "urigo://app/startsplash")
    fun startSplash(context: Context, extraUri: String?) {
        val intent = Intent(context, SplashActivity::class.java).putExtra("extra_uri", extraUri)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @UriRoute(url = "girgir://web/h5")
    fun openH5(context: Context, url: String?) {
        Axis.getService(IWebViewService::class.java)?.start(context, url)
    }

    /** GirgirUriConstant.PAY_UPGRADE: the home (MainViewModel.parsePayUpGradeEvent) leads the user into a room. */
    @UriRoute(url = "urigo://payUpgrade")
    fun payUpgrade() {
        Sly.postMessage(PayUpEvent())
    }
}
