/*
 * A dialog fragment whose settings all live in a Builder: build() hands the builder to a new
 * dialog, and onViewCreated applies it to the inflated layout once the view exists. The cancel and
 * confirm buttons each call their listener, then dismiss. Back or an outside touch reaches
 * onCancel and calls the cancel listener. The close icon only dismisses. updateContent writes to
 * the builder as well as to the view, so the text holds whether the view exists yet or not.
 */
package com.dorvarex.girgir.commonresource.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.jxenternet.honeylove.R

/**
 * The app's plain alert: title, message, a cancel and a confirm button (or confirm only) and an
 * optional close icon. Built with CommonDialog.Builder.
 */
class CommonDialog : BaseDialog() {

    /**
     * A dialog created without build() shows with the Builder defaults: both buttons visible,
     * cancelable, no title or content.
     */
    private var builder: Builder = Builder()

    override fun getTagName(): String = "CommonDialog"

    /** Replaces the content text, on screen too when the dialog is shown. */
    fun updateContent(content: String) {
        // Before the view is created, view is null and only the builder changes; onViewCreated
        // then shows the stored text.
        builder.content(content)
        view?.findViewById<TextView>(R.id.tv_content)?.apply {
            text = content
            visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.common_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = builder
        isCancelable = b.cancelable
        // An outside touch cancels only when the dialog is cancelable as well; for example,
        // cancelable(false) with outsideCancelable(true) gives no outside cancel.
        dialog?.setCanceledOnTouchOutside(b.cancelable && b.outsideCancelable)
        view.findViewById<TextView>(R.id.tv_title).apply {
            text = b.title
            // A null or empty title hides the title row; content is treated the same way below.
            visibility = if (b.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tv_content).apply {
            text = b.content
            gravity = b.contentGravity
            visibility = if (b.content.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tv_cancel).apply {
            // A null or empty text keeps the label that the layout already has; the confirm button
            // follows the same rule.
            if (!b.cancelText.isNullOrEmpty()) text = b.cancelText
            // confirmOnly wins over showCancel, so singleButton(true) hides cancel even after
            // setShowCancel(true).
            visibility = if (b.confirmOnly || !b.showCancel) View.GONE else View.VISIBLE
            setOnClickListener {
                b.cancelListener?.onCancel()
                // Dismissing is not cancelling, so onCancel does not run, and the cancel listener
                // is called only once for this click.
                dismissAllowingStateLoss()
            }
        }
        view.findViewById<TextView>(R.id.tv_confirm).apply {
            if (!b.confirmText.isNullOrEmpty()) text = b.confirmText
            visibility = if (b.showConfirm) View.VISIBLE else View.GONE
            setOnClickListener {
                b.confirmListener?.onConfirm()
                dismissAllowingStateLoss()
            }
        }
        view.findViewById<View>(R.id.iv_close).apply {
            visibility = if (b.closeVisible) View.VISIBLE else View.GONE
            // The close icon calls neither listener.
            setOnClickListener { dismissAllowingStateLoss() }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // This runs on back or an outside touch, never on the buttons, which dismiss instead.
        builder.cancelListener?.onCancel()
    }

    /**
     * Each setter returns the builder for chaining, and the alias names (setTitle, setMessage,
     * setPositive, singleButton and others) write the same fields as the short names.
     */
    class Builder {
        interface OnConfirmListener {
            fun onConfirm()
        }

        interface OnCancelListener {
            fun onCancel()
        }

        internal var title: String? = null
        internal var content: CharSequence? = null
        /**
         * Content is centred unless contentGravity sets another gravity.
         */
        internal var contentGravity: Int = Gravity.CENTER
        internal var confirmText: String? = null
        internal var cancelText: String? = null
        internal var confirmOnly = false
        internal var showCancel = true
        internal var showConfirm = true
        internal var closeVisible = false
        internal var cancelable = true
        internal var outsideCancelable = true
        internal var confirmListener: OnConfirmListener? = null
        internal var cancelListener: OnCancelListener? = null

        fun title(title: String?) = apply { this.title = title }
        fun setTitle(title: String?) = title(title)

        fun content(content: CharSequence?) = apply { this.content = content }
        fun setContent(content: CharSequence?) = content(content)
        fun setMessage(content: CharSequence?) = content(content)

        fun contentGravity(gravity: Int) = apply { contentGravity = gravity }

        fun confirmText(text: String?) = apply { confirmText = text }
        fun setConfirmText(text: String?) = confirmText(text)
        fun setRightText(text: String?) = confirmText(text)

        fun cancelText(text: String?) = apply { cancelText = text }
        fun setCancelText(text: String?) = cancelText(text)
        fun setNegative(text: String?) = cancelText(text)
        fun setPositive(text: String?) = confirmText(text)

        fun onlyConfirm(only: Boolean) = apply { confirmOnly = only }
        fun singleButton(single: Boolean) = onlyConfirm(single)
        fun setConfirmOnly(only: Boolean) = onlyConfirm(only)

        fun setShowCancel(show: Boolean) = apply { showCancel = show }
        fun setShowConfirm(show: Boolean) = apply { showConfirm = show }
        fun setCloseVisible(visible: Boolean) = apply { closeVisible = visible }

        fun cancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setCancelable(cancelable: Boolean) = cancelable(cancelable)

        fun canceledOnTouchOutside(cancel: Boolean) = apply { outsideCancelable = cancel }
        fun outsideCancelable(cancel: Boolean) = canceledOnTouchOutside(cancel)
        fun setCanceledOnTouchOutside(cancel: Boolean) = canceledOnTouchOutside(cancel)
        fun setOutsideCancelable(cancel: Boolean) = canceledOnTouchOutside(cancel)

        fun confirmListener(listener: OnConfirmListener?) = apply { confirmListener = listener }
        fun onConfirmListener(listener: OnConfirmListener?) = confirmListener(listener)
        fun setOnConfirmListener(listener: OnConfirmListener?) = confirmListener(listener)

        fun cancelListener(listener: OnCancelListener?) = apply { cancelListener = listener }
        fun onCancelListener(listener: OnCancelListener?) = cancelListener(listener)
        fun setOnCancelListener(listener: OnCancelListener?) = cancelListener(listener)

        /**
         * The dialog keeps this builder itself, so changes made to it before the view is created
         * still show.
         */
        fun build(): CommonDialog = CommonDialog().also { it.builder = this }
    }
}
