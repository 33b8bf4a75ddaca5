/*
 * A vertical placeholder that inflates framework_empty_list_retry into itself, giving an icon, a
 * title, a second line and a button. showEmpty and showEmptyWithoutBtn both go through the private
 * show. show fills the title and second line, picks the icon and makes the whole view visible.
 * Each caller then sets the button state itself. The remaining setters restyle the title, the
 * background, or the icon's size and top margin.
 */
package com.dorvarex.girgir.framework.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jxenternet.honeylove.R

/**
 * Placeholder of an empty or failed list: icon, title, second line and a retry button.
 */
class EmptyListRetryContent @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val icon: ImageView
    private val title: TextView
    private val content: TextView
    private val button: Button

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // attachToRoot is true, so the layout's views become children of this LinearLayout. The
        // findViewById lookups below only work after this inflate.
        LayoutInflater.from(context).inflate(R.layout.framework_empty_list_retry, this, true)
        icon = findViewById(R.id.iv_empty_icon)
        title = findViewById(R.id.tv_empty_title)
        content = findViewById(R.id.tv_empty_content)
        button = findViewById(R.id.btn_click)
    }

    /** Title, retry button with [btnText] (hidden when empty) and icon ([iconRes] <= 0: none). */
    fun showEmpty(titleText: String?, btnText: String?, iconRes: Int) {
        // Passes null as the second line, so showEmpty always hides it.
        show(titleText, null, iconRes)
        button.text = btnText
        button.visibility = if (btnText.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** Title, second line (hidden when empty) and icon, no button. */
    fun showEmptyWithoutBtn(titleText: String?, contentText: String?, iconRes: Int) {
        show(titleText, contentText, iconRes)
        button.visibility = View.GONE
    }

    private fun show(titleText: String?, contentText: String?, iconRes: Int) {
        title.text = titleText
        content.text = contentText
        // A null or empty second line is hidden, so it takes no space under the title.
        content.visibility = if (contentText.isNullOrEmpty()) View.GONE else View.VISIBLE
        // An id of 0 or below means no icon. The view is then hidden, but its previous image is
        // not cleared.
        if (iconRes > 0) {
            icon.setImageResource(iconRes)
            icon.visibility = View.VISIBLE
        } else {
            icon.visibility = View.GONE
        }
        // Makes the placeholder visible itself, so callers only need to hide it when the list has
        // content.
        visibility = View.VISIBLE
    }

    /**
     * Passing null removes the retry listener.
     */
    fun setOnRetryListener(listener: View.OnClickListener?) = button.setOnClickListener(listener)

    fun setTitleColor(color: Int) = title.setTextColor(color)

    fun setRefreshTvSize(sp: Float) = title.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)

    fun setRootViewBackgroundColor(color: Int) = setBackgroundColor(color)

    fun setIconWidth(width: Int) = setIconParams { it.width = width }

    fun setIconHeight(height: Int) = setIconParams { it.height = height }

    fun setIconMarginTop(top: Int) = setIconParams { it.topMargin = top }

    private fun setIconParams(change: (LayoutParams) -> Unit) {
        // This cast throws ClassCastException unless the icon's params are
        // LinearLayout.LayoutParams. Assigning the changed params back makes the new size or
        // margin take effect.
        val params = icon.layoutParams as LayoutParams
        change(params)
        icon.layoutParams = params
    }
}
