package com.dorvarex.girgir.framework.widget.dialog

/** One action row of CommonBottomDialog. */
class ButtonItem(val text: String, val listener: OnClickListener?) {
    fun interface OnClickListener {
        fun onClick()
    }
}
