package com.dorvarex.girgir.login.util

import tv.athena.util.pref.CommonPref

/**
 * The type (LoginTypeState.loginType) and avatar of the last successful login, shown as a tip over
 * the button used last time.
 */
object LastLoginStore {
    private const val KEY_TYPE = "last_login_type"
    private const val KEY_AVATAR = "last_login_avatar"

    @get:JvmName("lastLoginTypeValue")
    val lastLoginType: Int
        get() = CommonPref.instance().getInt(KEY_TYPE, 0)

    @get:JvmName("lastLoginAvatarUrlValue")
    val lastLoginAvatarUrl: String?
        get() = CommonPref.instance().getString(KEY_AVATAR)

    fun hasLastLoginType(): Boolean = lastLoginType > 0

    fun getLastLoginType(): Int = lastLoginType

    fun getLastLoginAvatarUrl(): String? = lastLoginAvatarUrl

    fun save(type: Int, avatarUrl: String?) {
        CommonPref.instance().putInt(KEY_TYPE, type)
        CommonPref.instance().putString(KEY_AVATAR, avatarUrl)
    }
}
