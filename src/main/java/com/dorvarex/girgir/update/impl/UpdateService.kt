/*
 * Registered implementation of IUpdateService that sends each interface call to an
 * UpdateServiceImpl created at construction. It also listens for login events through SlyAgent and
 * stores the logged-in uid.
 */
package com.dorvarex.girgir.update.impl

import android.content.Context

import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.update.UpdateServiceImpl
import com.dorvarex.girgir.update.api.IUpdateService
import com.dorvarex.girgir.update.api.UpdateConfig

import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.auth.api.event.LoginSuccessEvent
import tv.athena.core.sly.SlyAgent
import tv.athena.klog.api.KLog
import tv.athena.util.pref.CommonPref

@ServiceRegister(serviceInterface = IUpdateService::class)
class UpdateService : IUpdateService {

    private var delegate: IUpdateService? = null

    init {
        delegate = UpdateServiceImpl();
        // Registers this instance with SlyAgent so that @MessageBinding methods such as
        // onLoginSuccess can receive events.
        SlyAgent.register(this)
    }

    /**
     * Yields false when there is no delegate.
     */
    override fun init() = delegate?.init() ?: false

    override fun setUpdateConfig(config: UpdateConfig) {
        delegate?.setUpdateConfig(config)
    }

    override fun checkForUpdateManaul(context: Context) {
        delegate?.checkForUpdateManaul(context)
    }

    override fun checkForUpdate(context: Context, type: Int) {
        delegate?.checkForUpdate(context, type)
    }


    @DebugLog
    override fun checkForUpdateAuto(context: Context) {
        // An automatic check is checkForUpdate with type 0, so it reaches the delegate by the same
        // path.
        checkForUpdate(context, 0)
    }


    override fun getAppIcon(): Int? {
        return delegate?.getAppIcon()
    }

    override fun getAppUpdateHintVersion(): String? {
        return delegate?.getAppUpdateHintVersion()
    }

    override fun getNewVersion(): String? {
        return delegate?.getNewVersion()
    }

    companion object {
    }

    @MessageBinding
    fun onLoginSuccess(loginSuccessEvent: LoginSuccessEvent) {
        KLog.info("UpdateService", "LoginSuccessEvent")
        // Stores the uid under "account_login_uid"; if CommonPref.instance() returns null, the uid
        // is not saved.
        CommonPref.instance()?.put("account_login_uid", loginSuccessEvent.uid)
    }

}
