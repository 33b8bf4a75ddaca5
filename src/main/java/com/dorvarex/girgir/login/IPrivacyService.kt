/*
 * Declares the privacy-agreement service: a start entry point, an agree flag with getter and
 * setter, and a Dialog factory that reports the button choice to IDialogClickListener.
 */
package com.dorvarex.girgir.login

import android.app.Dialog
import android.content.Context

/**
 * 用来判断是否同意隐私协议
 */
interface IPrivacyService {
    fun start()

    fun getPrivacyDialog(context: Context, isFirstDialog: Boolean, listener: IDialogClickListener): Dialog

    fun isAgreePrivacyAgreement(): Boolean

    fun setAgreePrivacyAgreement(agree: Boolean)

    interface IDialogClickListener {
        fun onClick(sure: Boolean)
    }
}
