// Stand-in for the tv.athena share SDK (tv.athena.share.api): share targets, result listener and ShareManager.
// No platform SDK is here: share() records each request, then hands the text to the target app with an
// ACTION_SEND intent when that app is installed, or reports code 300001 (not installed).
package tv.athena.share.api

import android.content.Intent
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.model.ShareMediaContent

enum class ShareProduct(val key: String, val packageName: String) {
    FACEBOOK("facebook", "com.facebook.katana"), TWITTER("twitter", "com.twitter.android"),
    SNAPCHAT("snapchat", "com.snapchat.android"), INSTAGRAM("instagram", "com.instagram.android"),
    WHATSAPP("whatsapp", "com.whatsapp"), WECHAT_FRIENDS("wechat_friends", "com.tencent.mm"),
    WECHAT_MOMENTS("wechat_moments", "com.tencent.mm"), QQ("qq", "com.tencent.mobileqq"), VK("vk", "com.vkontakte.android")
}

class ShareFailResult(val code: Int, val message: String?)

interface IShareListener {
    fun onShareFail(product: ShareProduct, fail: ShareFailResult)
    fun onShareSuccess(product: ShareProduct)
}

object ShareManager {
    class Request(val product: ShareProduct, val content: ShareMediaContent)

    val requests = mutableListOf<Request>()

    fun share(activity: AeFragmentActivity, product: ShareProduct, content: ShareMediaContent, listener: IShareListener) {
        requests.add(Request(product, content))
        if (activity.packageManager.getLaunchIntentForPackage(product.packageName) == null) {
            listener.onShareFail(product, ShareFailResult(300001, "not installed"))
            return
        }
        activity.startActivity(Intent(Intent.ACTION_SEND).setPackage(product.packageName).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, content.description).putExtra(Intent.EXTRA_TEXT, content.title))
        listener.onShareSuccess(product)
    }
}
