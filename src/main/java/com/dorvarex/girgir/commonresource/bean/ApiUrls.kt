/*
 * Builds the absolute URLs for in-app web pages and for revenue, member and login endpoints. Each
 * getter reads EnvManager.env at call time, picks a host for it, and fills an https format string
 * with String.format. TEST and DEV share the test hosts, and other environments get production
 * hosts. Topic pages work differently: their host is fixed, and the getters mark non-production
 * builds by appending "&env=test" to the query instead.
 */
package com.dorvarex.girgir.commonresource.bean

import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.setting.EnvManager

object ApiUrls {

    private const val serviceName  = "GiftUIService"

    fun getWebViewHost(): String  {
        return when(EnvManager.env){
            Env.TEST -> "m-test.service.example/mobile"
            Env.DEV -> "m-test.service.example/mobile"
            else -> "m.service.example/mobile"
        }
    }

    fun getRevenueHost(): String {
        return when(EnvManager.env){
            Env.TEST -> "turnover-cn-test.service.example"
            Env.DEV -> "turnover-cn-test.service.example"
            else -> "turnover-cn.service.example"
        }
    }

    fun getMemberHost(): String {
        return getEmpHost()
    }

    fun getEmpHost(): String {
        return when(EnvManager.env){
            Env.TEST -> "m-test.service.example"
            Env.DEV -> "m-test.service.example"
            else -> "m.service.example"
        }
    }


    private fun getLoginHost(): String {
        // Only TEST selects the test login host here; DEV, like every other environment, falls to
        // the production login host.
        return when(EnvManager.env){
            Env.TEST -> "os-lgn-test.service.example"
            else -> "os-lgn.service.example"
        }
    }

    /**
     * 收益流水地址格式，host 有环境区分
     */
    private const val anchorRevenueUrlFormat = "https://%s/anchorRevenue"

    /**
     * 任务中心地址格式，host 有环境区分
     */
    private const val taskCenterUrlFormat = "https://%s/task/center?from=%s"

    /**
     * 等级说明地址格式，host 有环境区分
     */
    private const val payLevelUrlFormat = "https://%s/v1/pay-level"

    //聊天魅力配对
    private const val payChatMatchingUrlFormat = "https://%s/v1/pay-chat-matching?t=&d="

    private const val voiceOrderPlayUrlFormat = "https://%s/v1/voice-order-play?d=&t="

    private const val topicUrl = "https://topic.service.example/et/topic?pageId=5f0ea4986ca3971ce15d3cfa&locale=zh&d=&t="

    private const val topicSearchUserUrlFormat = "https://topic.service.example/et/topic?pageId=5eb25ceabdd0e9b4cf5db28a&searchUserId=%s&d=&t="

    private const val topicSearchUserPageUrlFormat = "https://topic.service.example/et/topic?pageId=5ee9cd8046a29a188a3d8244&searchUserId=%s&d=&t="

    private const val topicTitleUrlFormat = "https://topic.service.example/et/topic?pageId=5fc4a5b539d83a5d34706ba8&title=%s&position=%d&t=&d=&os=1"

    private const val inviteUrlFormat = "https://%s/v2/invite"

    private const val mediaChargeUrlFormat = "https://%s/v2/media-charge"

    private const val otpUrlFormat = "https://%s/lgn/open/otp.do"

    fun getMediaChargeUrl(): String {
        return String.format(mediaChargeUrlFormat, getEmpHost())
    }

    fun getMemberCenterUrl(ori: String, isTestServer: Boolean): String {
        return String.format("https://%s/v2/member-center", getEmpHost())
    }

    fun getDiamondHistoryUrl(): String {
        return String.format("https://%s/xunnicash/diamond-history", getWebViewHost())
    }

    fun getGoldShopUrl(): String {
        return String.format("https://%s/v2/gold-shop", getEmpHost())
    }

    fun getAgencyPayUrl(): String {
        return String.format("https://%s/agencypay/getAgencyPayUrl", getRevenueHost())
    }

    fun getCurrencyExchangeRateUrl(): String {
        return String.format("https://%s/comm/queryCurrencyExchangeRate", getRevenueHost())
    }

    fun getSpAmountUrl(): String {
        return String.format("https://%s/comm/getSpAmount", getRevenueHost())
    }

    fun getQuickPropsCountUrl(): String {
        return String.format("https://%s/girgir/quickPropsCount", getRevenueHost())
    }

    fun getPayLevelUrl(): String {
        return String.format(payLevelUrlFormat, getWebViewHost())
    }

    fun getTopicUrl(): String {
        // True for any environment other than PRODUCT, so TEST and DEV both get "&env=test"; the
        // base query already ends in "&d=&t=", so the extra parameter joins with "&".
        val isInterRelease = EnvManager.env != Env.PRODUCT
        return (if (isInterRelease) {
                    "${topicUrl}&env=test"
                } else {
                    topicUrl
                })
    }

    fun getTopicSearchUserUrl(uid: Long): String {
        val isTestServer = EnvManager.env != Env.PRODUCT
        // The uid fills the single %s; for example, uid 42 gives "...searchUserId=42&d=&t=", which
        // outside production becomes "...&d=&t=&env=test".
        val searchUrl = String.format(topicSearchUserUrlFormat, uid.toString())
        return (if (isTestServer) {
                    "${searchUrl}&env=test"
                } else {
                    searchUrl
                })
    }

    fun getTopicSearchUserPageUrl(uid: Long): String {
        val isTestServer = EnvManager.env != Env.PRODUCT
        val searchUrl = String.format(topicSearchUserPageUrlFormat, uid.toString())
        return (if (isTestServer) {
                    "${searchUrl}&env=test"
                } else {
                    searchUrl
                })
    }

    fun getInviteUrl(): String {
        return String.format(inviteUrlFormat, getMemberHost())
    }

    fun getOtpUrl(): String {
        return String.format(otpUrlFormat, getLoginHost())
    }
}
