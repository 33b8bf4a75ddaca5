/*
 * Builds a vertical white list of TextView rows in code: a title if one is given, the builder's
 * buttons in the order they were added, then a cancel row. The window is pinned to the bottom at
 * full width with a transparent background. The Builder only collects settings; the private
 * constructor reads them once, so changing the Builder after build() has no effect on that dialog.
 */
package com.dorvarex.girgir.framework.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvarex.girgir.framework.util.dpToPx
import com.jxenternet.honeylove.R

/**
 * Action sheet at the bottom of the screen: an optional title, one row per ButtonItem and a
 * cancel row. A row closes the sheet and then runs its listener.
 */
class CommonBottomDialog private constructor(context: Context, builder: Builder) : Dialog(context) {

    init {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        // A null or empty title adds no title row.
        if (!builder.title.isNullOrEmpty()) {
            root.addView(row(context, builder.title!!, R.color.common_text_secondary).apply {
                // A gravity of 0 is treated as unset and centers the title; any other value is
                // used as given.
                gravity = if (builder.titleGravity == 0) Gravity.CENTER else builder.titleGravity
            })
        }
        builder.items.forEach { item ->
            root.addView(row(context, item.text, R.color.common_text_primary).apply {
                setOnClickListener {
                    // The sheet is closed before the listener runs, and a null listener makes the
                    // row just close the sheet.
                    dismiss()
                    item.listener?.onClick()
                }
            })
        }
        // The cancel row is always added last and only closes the sheet.
        root.addView(row(context, context.getString(R.string.common_cancel), R.color.common_text_secondary).apply {
            setOnClickListener { dismiss() }
        })
        setContentView(root)
        // The transparent background lets the white rows show without the dialog frame.
        // MATCH_PARENT spans the screen width, and WRAP_CONTENT keeps the height to the rows.
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun row(context: Context, text: String, colorRes: Int) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        textSize = 16f
        setTextColor(context.resources.getColor(colorRes, null))
        // Each row is at least 52dp tall.
        minHeight = dpToPx(52)
    }

    class Builder(private val context: Context?) {
        internal var title: String? = null
        internal var titleGravity = 0
        /**
         * Items are kept in the order added, and duplicates are kept as well.
         */
        internal val items = ArrayList<ButtonItem>()

        fun setTitle(title: String?) = apply { this.title = title }

        fun setGravity(gravity: Int) = apply { titleGravity = gravity }

        fun addButton(item: ButtonItem) = apply { items.add(item) }

        fun addButton(text: String, listener: ButtonItem.OnClickListener?) = addButton(ButtonItem(text, listener))

        /**
         * Same as addButton(item).
         */
        fun addItem(item: ButtonItem) = addButton(item)

        /**
         * A Builder made with a null context throws a NullPointerException here.
         */
        fun build(): CommonBottomDialog = CommonBottomDialog(context!!, this)
    }
}
