package com.dorvarex.girgir.framework.util

import android.net.Uri

/** URL helpers. */
object UrlUtil {
    /** The URL with key=value added to its query (a null URL stays null). */
    fun appendParam(url: String?, key: String, value: String?): String? {
        if (url.isNullOrEmpty()) return url
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value ?: "").build().toString()
    }
}
