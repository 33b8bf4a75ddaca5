package com.dorvarex.girgir.login.util

import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog

/**
 * The EULA box on the login page mirrors the stored privacy agreement.
 */
object EulaUtil {
    @JvmStatic
    fun isEulaSelected(): Boolean = PrivacyDialog.isAgreePrivacy
}
