/*
 * Password login form. It prefills the account with the phone last used for password login and
 * checks that neither field is empty. It then hands the pair to the LoginViewModel shared with the
 * host activity, which performs the login.
 */
package com.dorvarex.girgir.login.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.login.IPhoneCodeModel
import com.dorvarex.girgir.login.viewmodel.LoginViewModel
import com.jxenternet.honeylove.R
import tv.athena.core.axis.Axis

/**
 * Account (phone number) + password login.
 */
class PasswordLoginFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.login_fragment_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to requireActivity, so the login fragments of one page share a single view model
        // with the activity.
        val viewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        val etAccount = view.findViewById<EditText>(R.id.et_account)
        val etPassword = view.findViewById<EditText>(R.id.et_password)
        Axis.getService(IPhoneCodeModel::class.java)?.getLastPwPhone()?.let { etAccount.setText(it) }
        view.findViewById<View>(R.id.tv_login).setOnClickListener {
            // Only the account is trimmed; the password is sent as typed, spaces included.
            val account = etAccount.text.toString().trim()
            val password = etPassword.text.toString()
            when {
                // The account is checked first, so with both fields empty only the phone hint
                // shows.
                account.isEmpty() -> ToastUtil.show(R.string.login_phone_hint)
                password.isEmpty() -> ToastUtil.show(R.string.login_password_hint)
                else -> viewModel.loginWithPassword(account, password)
            }
        }
    }
}
