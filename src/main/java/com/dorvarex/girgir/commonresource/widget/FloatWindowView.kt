package com.dorvarex.girgir.commonresource.widget

import android.content.Context
import android.util.AttributeSet
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A view shown by [FloatWindowManager] in its own window. [updateText] writes the text view set by
 * [setTextView] (e.g. the call time).
 */
open class FloatWindowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IFloatWindowView {

    internal var windowParams: WindowManager.LayoutParams? = null
    private var textView: TextView? = null

    fun setTextView(view: TextView?) {
        textView = view
    }

    fun updateText(text: String) {
        textView?.text = text
    }

    override fun getWindowParam(): WindowManager.LayoutParams? = windowParams

    override fun updateViewLayout(x: Float, y: Float) {
        val params = windowParams ?: return
        params.x = x.toInt()
        params.y = y.toInt()
        if (isAttachedToWindow) {
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).updateViewLayout(this, params)
        }
    }
}
