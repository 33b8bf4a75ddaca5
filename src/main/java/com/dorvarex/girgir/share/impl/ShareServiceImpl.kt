/*
 * Implements the share service. doShare hands everything to ShareManager. shareRequest first
 * checks that the target app is installed, then sends a statistics event describing the share,
 * then runs ShareImpl. The install check only guards the WeChat and QQ products, and every other
 * product passes. The event encodes the product as a small number through getProductCode and adds
 * the profile's gender and identity.
 */
package com.dorvarex.girgir.share.impl

import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.framework.util.AppInstallChecker
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.share.ShareImpl
import com.dorvarex.girgir.share.ShareManager
import com.dorvarex.girgir.share.api.IShareService
import com.dorvarex.girgir.share.api.OnResultCallBack
import com.dorvarex.girgir.share.api.ShareData
import com.dorvarex.girgir.share.api.ShareProfile
import com.yy.hiidostatis.defs.obj.Property
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.share.api.ShareProduct

@ServiceRegister(serviceInterface = IShareService::class)
class ShareServiceImpl : IShareService {

    companion object {
        /**
         * Numeric codes sent as key1 in the share event; FUll_TONE is the fallback for products
         * not matched below.
         */
        private const val SHARE_AVATAR_THEME_INSTAGRAM : Int = 4
        private const val SHARE_AVATAR_THEME_TWITTER = 2
        private const val SHARE_AVATAR_THEME_SNAPCHAT = 2
        private const val SHARE_AVATAR_THEME_FACEBOOK = 1
        private const val SHARE_AVATAR_THEME_WHATSAPP = 5
        private const val SHARE_AVATAR_THEME_FUll_TONE = 6
    }

    override fun doShare(
        context: FragmentActivity,
        data: ShareData?,
        profile: ShareProfile?,
        callBack: OnResultCallBack<ShareProduct>
    ) {
        // Passes the call straight through with no install check and no event.
        ShareManager.doShare(context, data, profile, callBack)
    }

    override fun shareRequest(activity: FragmentActivity, product: ShareProduct, data: ShareData?, profile: ShareProfile?, callBack: OnResultCallBack<ShareProduct>) {
        // Stops before any report or share when the check fails, and the callback is not invoked
        // on this path.
        if (!isAppInstalled(product)) {
            KLog.i("SharService", "shareRequest() no share app installed")
            return
        }
        val shareApp = getProductCode(product).toString()
        // A null profile reports 0 for both gender (key2) and identity (key4); for example, gender
        // 1 and identity 3 give "1" and "3".
        var shareAvatar = (profile?.gender ?: 0).toString()
        var shareAvatarTheme = (profile?.identity ?: 0).toString()
        val hiidoProperty = Property()
        hiidoProperty.putString("key1", shareApp)
        hiidoProperty.putString("key2", shareAvatar)
        hiidoProperty.putString("key4", shareAvatarTheme)
        // Sent only when the statistics service is registered; the share still proceeds if it is
        // absent.
        Axis.getService(IHiido::class.java)?.sendEvent("20704", "0003", hiidoProperty)
        val shareImpl = ShareImpl()
        shareImpl.share(activity, product, profile?.coverUrl, callBack, data)
    }

    /**
     * WeChat friends and moments share one check; when the app is missing, a toast is shown and
     * false is returned.
     */
    private fun isAppInstalled(product: ShareProduct): Boolean {
        when (product) {
            ShareProduct.WECHAT_FRIENDS, ShareProduct.WECHAT_MOMENTS -> {
                return if (AppInstallChecker.isWeChatInstalled()) true
                else {
                    ToastUtil.show("请先安装微信")
                    false
                }
            }
            ShareProduct.QQ -> {
                return if (AppInstallChecker.isQQInstalled()) true
                else {
                    ToastUtil.show("请先安装QQ")
                    false
                }
            }
            else -> return true
        }
    }

    // Code of the share target reported as "key1" in the hiido event.
    private fun getProductCode(product: ShareProduct): Int {
        // Matches by key rather than by instance, so any product carrying Facebook's key yields 1,
        // and a key matching none of the five yields 6.
        when {
            product.key == ShareProduct.FACEBOOK.key -> {
                return SHARE_AVATAR_THEME_FACEBOOK
            }
            product.key == ShareProduct.TWITTER.key -> {
                return SHARE_AVATAR_THEME_TWITTER
            }
            product.key == ShareProduct.SNAPCHAT.key -> {
                return SHARE_AVATAR_THEME_SNAPCHAT
            }
            product.key == ShareProduct.INSTAGRAM.key -> {
                return SHARE_AVATAR_THEME_INSTAGRAM
            }
            product.key == ShareProduct.WHATSAPP.key -> {
                return SHARE_AVATAR_THEME_WHATSAPP
            }
            else -> {
                return SHARE_AVATAR_THEME_FUll_TONE
            }
        }
    }
}
