/*
 * Keeps privacy-agreement state on the static PrivacyDialog.isAgreePrivacy flag, so setting and
 * reading go through that one shared value. It also builds PrivacyDialog instances with the
 * caller's click listener attached.
 */
package com.dorvarex.girgir.login.impl

import android.app.Dialog
import android.content.Context
import com.dorvarex.girgir.login.IPrivacyService
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = IPrivacyService::class)
class PrivacyServiceImpl : IPrivacyService {
    
    override fun setAgreePrivacyAgreement(agree: Boolean) {
        PrivacyDialog.isAgreePrivacy = agree
    }

    override fun isAgreePrivacyAgreement(): Boolean {
        return PrivacyDialog.isAgreePrivacy
    }

    /**
     * Each call creates a new, unshown dialog; the caller must show it.
     */
    override fun getPrivacyDialog(context: Context, isFirstDialog: Boolean, listener: IPrivacyService.IDialogClickListener): Dialog {
        val dialog = PrivacyDialog(context, isFirstDialog)
        dialog.dialogListener = listener
        return dialog
    }

    override fun start() {

    }

}
