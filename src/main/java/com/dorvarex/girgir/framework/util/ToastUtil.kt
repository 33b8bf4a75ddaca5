/*
 * Shows short toasts with the application context from AppContextHolder. Nothing is shown while
 * that context is unset or the text is null or empty. Calls made on the main thread show at once.
 * Calls from other threads are posted to a main-looper handler, which is created on first use.
 */
package com.dorvarex.girgir.framework.util

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast

/**
 * Short toasts on the main thread, from a string resource or a text. Empty text shows nothing.
 */
object ToastUtil {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Resolves the string first through ResUtil.getString, which throws while the context is
     * unset.
     */
    fun show(resId: Int) = show(ResUtil.getString(resId))

    fun show(text: CharSequence?) {
        val context = AppContextHolder.getAppContext() ?: return
        if (TextUtils.isEmpty(text)) return
        val action = Runnable { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) action.run() else mainHandler.post(action)
    }

    fun showToast(resId: Int) = show(resId)

    fun showToast(text: CharSequence?) = show(text)

    fun showToastRes(resId: Int) = show(resId)

    fun showRes(resId: Int) = show(resId)

    fun showText(text: CharSequence?) = show(text)
}
