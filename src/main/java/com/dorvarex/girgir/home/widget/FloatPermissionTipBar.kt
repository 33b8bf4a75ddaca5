package com.dorvarex.girgir.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.jxenternet.honeylove.R

/** Tip bar of the home tab while the float-window permission is missing; its button asks the proxy to request it. */
class FloatPermissionTipBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    companion object {
        /** Whoever can request the permission (the hosting fragment). */
        interface PermissionRequestProxy {
            fun request()
        }
    }

    private var proxy: PermissionRequestProxy? = null

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(TextView(context).apply { setText(R.string.float_permission_tip) }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(TextView(context).apply {
            setText(R.string.im_go_setting)
            setTextColor(context.getColor(R.color.colorAccent))
            setOnClickListener { proxy?.request() }
        })
    }

    fun setPermissionRequestProxy(proxy: PermissionRequestProxy?) {
        this.proxy = proxy
    }
}
