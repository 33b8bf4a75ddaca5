package com.dorvarex.girgir.im.ui.chat.keyboard

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import com.dorvarex.girgir.framework.util.ScreenHelper

/**
 * A vertical layout that watches the window's visible frame for the soft keyboard: the part of the
 * root view the keyboard covers is its height. Subclasses hear when it opens ([onSoftPop]), closes
 * ([onSoftClose]) and when its height changes while open ([onSoftKeyboardHeightChanged]).
 */
open class AutoHeightLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /** The last keyboard height seen while open; 0 while closed. */
    protected var softKeyboardHeight = 0
        private set

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val frame = Rect()
        getWindowVisibleDisplayFrame(frame)
        val covered = rootView.height - frame.bottom
        // Less than 100dp covered is a navigation or status bar, not a keyboard.
        if (covered > ScreenHelper.dpToPx(100)) {
            if (softKeyboardHeight == 0) {
                softKeyboardHeight = covered
                onSoftPop(covered)
            } else if (softKeyboardHeight != covered) {
                softKeyboardHeight = covered
                onSoftKeyboardHeightChanged(covered)
            }
        } else if (softKeyboardHeight != 0) {
            softKeyboardHeight = 0
            onSoftClose()
        }
    }

    init {
        orientation = VERTICAL
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        super.onDetachedFromWindow()
    }

    open fun onSoftKeyboardHeightChanged(height: Int) {}

    open fun onSoftPop(height: Int) {}

    open fun onSoftClose() {}
}
