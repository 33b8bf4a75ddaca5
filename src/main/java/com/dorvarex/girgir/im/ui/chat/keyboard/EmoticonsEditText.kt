/*
 * Holds one optional listener, set through the setter and notified from onKeyPreIme, which sees
 * key events before the input method does.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/** The chat's text field; tells its listener when back is pressed while it has the IME. */
class EmoticonsEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    interface OnBackKeyClickListener {
        fun onBackKeyClick()
    }

    private var onBackKeyClickListener: OnBackKeyClickListener? = null

    fun setOnBackKeyClickListener(listener: OnBackKeyClickListener?) {
        onBackKeyClickListener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the release of back notifies, so one press gives one call; the event still goes to
        // super, so the normal handling goes on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            onBackKeyClickListener?.onBackKeyClick()
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
