package com.dorvarex.girgir.webview.api

import android.app.Activity

/**
 * The web page host a JS module acts on.
 */
interface IJsSupportWebApi {
    val activity: Activity?
}
