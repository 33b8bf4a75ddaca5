/*
 * SMS-code login form. The get-code button asks the shared LoginViewModel to send a code and, on
 * success, becomes a 60-second countdown. The login button sends the phone, the code and a country
 * code to the same view model. The timer field ties the countdown to the view's lifetime, since
 * onDestroyView cancels it.
 */
package com.dorvarex.girgir.login.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.login.IPhoneCodeModel
import com.dorvarex.girgir.login.viewmodel.LoginViewModel
import com.jxenternet.honeylove.R
import tv.athena.core.axis.Axis

/**
 * Phone number + SMS code login.
 */
class PhoneLoginFragment : Fragment() {
    private var timer: CountDownTimer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.login_fragment_phone, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        val phoneCodeModel = Axis.getService(IPhoneCodeModel::class.java)
        val etPhone = view.findViewById<EditText>(R.id.et_phone)
        val etCode = view.findViewById<EditText>(R.id.et_code)
        val tvGetCode = view.findViewById<TextView>(R.id.tv_get_code)
        phoneCodeModel?.getLastPhone()?.let { etPhone.setText(it) }

        tvGetCode.setOnClickListener {
            val phone = etPhone.text.toString().trim()
            if (phone.isEmpty()) {
                ToastUtil.show(R.string.login_phone_hint)
                return@setOnClickListener
            }
            // Disabled before the request, so repeated taps cannot ask for several codes; it is
            // enabled again only on failure or when the countdown ends.
            tvGetCode.isEnabled = false
            // The reply may arrive after the view is gone or recreated. The callback checks that
            // the fragment is attached and still shows this same view before touching the captured
            // button.
            viewModel.requestSmsCode(phone) { sent ->
                if (!isAdded || this@PhoneLoginFragment.view !== view) return@requestSmsCode
                if (sent) {
                    ToastUtil.show(R.string.login_code_sent)
                    startCountDown(tvGetCode)
                } else {
                    tvGetCode.isEnabled = true
                }
            }
        }
        view.findViewById<View>(R.id.tv_login).setOnClickListener {
            val phone = etPhone.text.toString().trim()
            val code = etCode.text.toString().trim()
            // A missing service, or a stored country code of zero or less, falls back to 86.
            when {
                phone.isEmpty() -> ToastUtil.show(R.string.login_phone_hint)
                code.isEmpty() -> ToastUtil.show(R.string.login_code_hint)
                else -> viewModel.loginWithSmsCode(phone, code, phoneCodeModel?.getCountryCode()?.takeIf { it > 0 } ?: 86)
            }
        }
    }

    private fun startCountDown(tv: TextView) {
        // Runs for 60 s with 1 s ticks; left / 1000 drops the fraction, so 4500 ms left shows
        // "4s".
        timer = object : CountDownTimer(60_000, 1_000) {
            override fun onTick(left: Long) {
                tv.text = "${left / 1000}s"
            }

            override fun onFinish() {
                tv.setText(R.string.login_get_code)
                tv.isEnabled = true
            }
        }.start()
    }

    override fun onDestroyView() {
        // Cancelling here stops ticks from writing into the TextView of a destroyed view.
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }
}
