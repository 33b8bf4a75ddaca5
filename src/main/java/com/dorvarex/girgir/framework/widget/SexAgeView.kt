/*
 * Sets the age as the text and picks a matching background and start icon from the gender code.
 */
package com.dorvarex.girgir.framework.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.jxenternet.honeylove.R

/** A user's gender (0 female, 1 male, other unknown) as a coloured tag carrying the age. */
class SexAgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    fun updateData(gender: Int, age: String) {
        text = age
        // Any code other than 0 or 1, for example -1 or 2, falls through to the secret background
        // and icon.
        setBackgroundResource(when (gender) {
            0 -> R.drawable.shape_age_bg_woman
            1 -> R.drawable.shape_age_bg
            else -> R.drawable.shape_age_bg_secret
        })
        // The icon is set as a relative start drawable, so it sits on the right in a right-to-left
        // layout.
        setCompoundDrawablesRelativeWithIntrinsicBounds(when (gender) {
            0 -> R.drawable.icon_female
            1 -> R.drawable.icon_male
            else -> R.drawable.icon_male_secret
        }, 0, 0, 0)
    }
}
