package com.dorvarex.girgir.commonresource.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.jxenternet.honeylove.R

/** The "identified" badge of a user: shown for an identified (real-person checked) user, hidden otherwise. */
class IdentifyFlagView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        setText(R.string.identify_flag)
    }

    /** isIdentified shows the badge; showText adds its word to the icon. */
    fun updateData(isIdentified: Boolean, showText: Boolean) {
        visibility = if (isIdentified) View.VISIBLE else View.GONE
        text = if (showText) context.getString(R.string.identify_flag) else ""
    }
}
