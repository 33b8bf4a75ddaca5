/*
 * Holds auth settings in a process-wide singleton and, on apply(), turns them into a login-core
 * configuration and starts auth. Interface setters either store a value directly or delegate to a
 * with* method, each returning the same object so calls can be chained. apply() reads whatever
 * state has accumulated, so setters must run before it; later changes take effect only if apply()
 * runs again. It builds AuthConfig, initializes AuthCore, registers AuthModelImpl with AuthHelper
 * and hands the core plus selected fields to AuthImpl.start.
 */
package tv.athena.auth.impl

import com.yy.platform.loginlite.AuthConfig
import com.yy.platform.loginlite.AuthCore
import com.yy.platform.loginlite.IAuthCore
import com.yy.platform.loginlite.LoginRequestType

import tv.athena.auth.api.IAuthConfig
import tv.athena.auth.api.AuthHelper
import tv.athena.auth.impl.service.AuthBindService
import tv.athena.auth.impl.log.AuthLogger
import tv.athena.util.AppContext

/**
 * Config of Auth Component
 */
internal object AuthConfigImpl : IAuthConfig {

    /**
     * Stays empty unless setAppId is called; apply() may parse it as a number.
     */
    private var appId: String = ""
    private var language: String = "en-ww"
    private var hdid: String = ""
    private var smsLength: String = ""
    private var emailLength: String = ""
    private var sCode: Int = 0
    private var antiBizName: String? = null

    override fun enableAntiBiz(bizName: String): IAuthConfig {
        return withAntiBizName(bizName)
    }

    override fun setEnableRisk(enableRisk: Boolean): IAuthConfig {
        return withEnableRisk(enableRisk)
    }
    override fun setVerifyViewEnable(verifyViewEnable: Boolean): IAuthConfig {
        return withVerifyViewEnable(verifyViewEnable)
    }
    override fun setSdkAccomplish(sdkAccomplish: Boolean): IAuthConfig {
        return withSdkAccomplish(sdkAccomplish)
    }

    override fun setOverseas(isOverseas: Boolean): IAuthConfig {
        return withOverseas(isOverseas)
    }

    override fun setRequestType(type: LoginRequestType): IAuthConfig {
        return withRequestType(type)
    }

    override fun setBizRequestUrls(urls: List<String>, forceUseBizRequest: Boolean): IAuthConfig {
        return withBizRequestUrls(urls, forceUseBizRequest)
    }

    override fun setAppId(appId: String): IAuthConfig {
        this.appId = appId
        return this
    }

    override fun setLanguage(language: String): IAuthConfig {
        this.language = language
        return this
    }

    override fun setHdid(hdid: String): IAuthConfig {
        this.hdid = hdid
        return this
    }

    override fun isAutoLogin(autoLogin: Boolean): IAuthConfig {
        return withAutoLogin(autoLogin)
    }

    override fun setAutoInitService(autoInitService: Boolean): IAuthConfig {
        return withAutoInitService(autoInitService)
    }

    override fun setAutoBindService(autoBindService: Boolean): IAuthConfig {
        return withAutoBindService(autoBindService)
    }

    override fun setExt(ext: Map<String, String>): IAuthConfig {
        return withExt(ext)
    }

    override fun setSmsLength(smsLength: String): IAuthConfig {
        this.smsLength = smsLength
        return this
    }

    override fun setEmailLength(emailLength: String): IAuthConfig {
        this.emailLength = emailLength
        return this
    }

    override fun setSCode(sCode : Int): IAuthConfig {
        this.sCode = sCode
        return this
    }

    /**
     * antiBizName stays null until this is called; apply() then passes an empty string to
     * AuthCore.init in its place.
     */
    fun withAntiBizName(bizName: String): AuthConfigImpl {
        this.antiBizName = bizName
        return this
    }

    private var enableRisk: Boolean = true

    fun withEnableRisk(enableRisk: Boolean): AuthConfigImpl {
        this.enableRisk = enableRisk
        return this
    }

    private var verifyViewEnable: Boolean = false

    fun withVerifyViewEnable(verifyViewEnable: Boolean): AuthConfigImpl {
        this.verifyViewEnable = verifyViewEnable
        return this
    }
    private var sdkAccomplish: Boolean = true

    fun withSdkAccomplish(sdkAccomplish: Boolean): AuthConfigImpl {
        this.sdkAccomplish = sdkAccomplish
        return this
    }

    private var overseas: Boolean = false

    fun withOverseas(isOverseas: Boolean): AuthConfigImpl {
        overseas = isOverseas
        return this
    }

    private var autoLogin: Boolean = true
        private set
    fun withAutoLogin(autoLogin: Boolean): AuthConfigImpl {
        this.autoLogin = autoLogin
        return this
    }

    /**
     * AuthBind服务绑定帮助启动AuthService, 如果要自己控制AuthService的绑定, 可以使用此开关
     */
    private var autoInitService: Boolean = false
    fun withAutoInitService(autoInitService: Boolean): AuthConfigImpl {
        this.autoInitService = autoInitService
        return this
    }

    private var autoBindService: Boolean = true
    fun withAutoBindService(autoBindService: Boolean): AuthConfigImpl {
        this.autoBindService = autoBindService
        return this
    }

    /**
     * The only read access to autoBindService; apply() does not use it.
     */
    fun getAutoBindService() = autoBindService

    private var ext = mutableMapOf<String,String>()
    /**
     * A null map keeps the previous entries; a non-null map replaces them all, so passing an empty
     * map clears ext.
     */
    fun withExt(ext: Map<String, String>?): AuthConfigImpl {
        ext?.let {
            this.ext.clear()
            this.ext.putAll(it)
        }
        return this
    }

    private var requestType: LoginRequestType = LoginRequestType.SERVICE

    fun withRequestType(type: LoginRequestType): AuthConfigImpl {
        this.requestType = type
        return this
    }

    private var bizRequestUrls: List<String> = listOf()
    private var bizRequestUrlsFlag: Boolean = true

    /**
     * forceUseBizRequest is stored as bizRequestUrlsFlag and passed together with the URLs to
     * setBizRequestUrls in apply().
     */
    fun withBizRequestUrls(urls: List<String>, forceUseBizRequest: Boolean): AuthConfigImpl {
        bizRequestUrls = urls
        bizRequestUrlsFlag = forceUseBizRequest
        return this
    }

    private var autoLogoutWhenKickOut: Boolean = true

    override fun isAutoLogoutWhenKickOut(isAutoLogoutWhenKickOut: Boolean): IAuthConfig {
        this.autoLogoutWhenKickOut = isAutoLogoutWhenKickOut
       return  this
    }

    override fun apply(): Boolean {
        // appId.toLong() throws NumberFormatException when appId is empty or not numeric, such as
        // the default "", but only on this branch, where autoInitService is true and requestType
        // is SERVICE.
        if (autoInitService && requestType == LoginRequestType.SERVICE) {
            AuthBindService.updateAppId(appId.toLong())
        }
        val config = AuthConfig.AuthConfigBuilder()
                .setEnableRisk(enableRisk)
                .setVerifyViewEnable(verifyViewEnable)
                .setSdkAccomplish(sdkAccomplish)
                .setOverseas(overseas)
                .setRequestType(requestType)
                .setBizRequestUrls(bizRequestUrls, bizRequestUrlsFlag)
                .build()
        // Both branches make the same init call; only the antiBizName argument differs, with null
        // becoming an empty string.
        val authCore: IAuthCore? = if (antiBizName != null) {
            AuthCore.init(AppContext.getContext(), appId, language, antiBizName, hdid,
                    config, AuthLogger(), ext)
        } else {
            AuthCore.init(AppContext.getContext(), appId, language, "", hdid,
                    config, AuthLogger(), ext)
        }
        AuthHelper.setAuthModel(AuthModelImpl)

        // AuthImpl.start runs even when init returned null, so the core it receives may be null.
        AuthImpl.start(appId, authCore, smsLength, emailLength, sCode, autoLogoutWhenKickOut, autoLogin, requestType)

        // True only when AuthCore.init produced a core.
        return authCore != null
    }

}
