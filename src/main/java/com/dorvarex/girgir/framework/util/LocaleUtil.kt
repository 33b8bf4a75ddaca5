package com.dorvarex.girgir.framework.util

import java.util.Locale

/** The device language, e.g. "zh" or "en". */
object LocaleUtil {
    fun getLanguage(): String = Locale.getDefault().language
}
