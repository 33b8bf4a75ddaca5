/*
 * Builds the settings page in code: a version line, a logout button and a list of account rows.
 * The rows come from UserRepository.bindInfosLiveData. The page observes it first and then asks
 * getUserBindInfos to load. Row clicks arrive through OnViewClickListener and go to
 * IAccountService, with this activity as the context.
 */
package com.dorvarex.girgir.personal.activity

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.util.AppVersion
import com.dorvarex.girgir.login.IAccountService
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.personal.adapter.AccountManageAdapter
import com.dorvarex.girgir.repository.UserRepository
import com.jxenternet.honeylove.R
import tv.athena.auth.api.UserAuthPart
import tv.athena.core.axis.Axis
import tv.athena.thirdparty.api.ThirdPartyProduct

/**
 * Settings: the app version, logging out and account management (password, account cancellation, phone binding and
 * third-party accounts, as the server lists the user's bindings; each row opens its account page).
 */
class SettingActivity : AppCompatActivity(), AccountManageAdapter.OnViewClickListener {

    /**
     * The listener is set when the adapter is made, so row clicks reach this page from the first
     * bind.
     */
    private val accountAdapter = AccountManageAdapter().also { it.listener = this }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.personal_setting)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = getString(R.string.personal_version, AppVersion.getVersionName(context)) })
            addView(Button(context).apply {
                setText(R.string.personal_logout)
                setOnClickListener {
                    // Logs out first, then opens the login page and finishes this one.
                    UserAuthPart.logout()
                    Axis.getService(ILoginService::class.java)?.toLoginActivity2(this@SettingActivity)
                    finish()
                }
            })
            addView(RecyclerView(context).apply {
                id = R.id.rv_account_manage
                layoutManager = LinearLayoutManager(context)
                adapter = accountAdapter
            })
        })
        // A null answer reaches the adapter as a null list.
        UserRepository.bindInfosLiveData.observe(this) { accountAdapter.setData(it?.toMutableList()) }
        UserRepository.getUserBindInfos()
    }

    /**
     * Looked up on every use; with no service, the click does nothing.
     */
    private val accountService get() = Axis.getService(IAccountService::class.java)

    override fun onThirdPartUnBind(product: ThirdPartyProduct) {
        // The product's enum name in lower case picks the page; for example, a name ABC is passed
        // as abc.
        accountService?.toThirdPartUnBindPage(this, product.name.lowercase())
    }

    override fun onPhoneBinding() {
        accountService?.toBindPhonePage(this)
    }

    override fun onAccountCancel() {
        accountService?.clearAccount(this)
    }

    override fun onChangePassword() {
        accountService?.toChangePasswordPage(this)
    }

    override fun onInitPassword() {
        accountService?.toFindPasswordWebView(this)
    }
}
