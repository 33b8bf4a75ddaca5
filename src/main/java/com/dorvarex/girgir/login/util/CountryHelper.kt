package com.dorvarex.girgir.login.util

/**
 * Maps a phone region code ("86") to the ISO country code ("CN") chosen with it.
 */
object CountryHelper {
    private val regionToCountry = mapOf(
        "86" to "CN", "852" to "HK", "853" to "MO", "886" to "TW", "1" to "US", "44" to "GB",
        "81" to "JP", "82" to "KR", "65" to "SG", "60" to "MY", "66" to "TH", "84" to "VN",
        "62" to "ID", "63" to "PH", "91" to "IN", "61" to "AU"
    )

    @JvmStatic
    fun isCountryEnabled(): Boolean = true

    @JvmStatic
    fun getCountryCode(regionCode: String): String? = regionToCountry[regionCode.trimStart('+')]
}
