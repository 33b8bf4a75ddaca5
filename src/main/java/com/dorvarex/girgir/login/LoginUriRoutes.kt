package com.dorvarex.girgir.login

import android.content.Context

import com.dorvarex.girgir.login.activity.LoginActivity

import net.urigo.common.annotation.UriModule
import net.urigo.common.annotation.UriRoute

@UriModule
class LoginUriRoutes {

    @UriRoute(url = "urigo://login/startlogin")
    fun startLogin(
        context: Context,
        hideBackPress: Boolean,
        kickOutType: Int,
        isShowPrivacy: Boolean
    ) {
        // kickOutType arrives here as a raw Int rather than as ILoginService.KickOutType.
        LoginActivity.start(context, hideBackPress, kickOutType, isShowPrivacy)
    }
}
