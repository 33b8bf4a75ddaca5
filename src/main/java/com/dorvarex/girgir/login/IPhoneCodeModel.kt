package com.dorvarex.girgir.login

/**
 * The phone number and country code last used to log in.
 */
interface IPhoneCodeModel {
    fun setPhoneCode(phone: String, code: Int)

    fun savePhoneCode()

    fun clearPhoneCode()

    fun getLastPhone(): String?

    fun getCountryCode(): Int

    fun getLastPwPhone(): String?

    fun setLastPwPhone(phone: String)
}
