package com.dorvarex.girgir.personal.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import net.androidex.basedialogfragment.callback.DialogCustomCallback

/**
 * A text dialog of the "me" tab. With a cancel text it asks for a confirmation and hands the
 * answer to the parent fragment's method marked @DialogCustomCallback(tag = getTagName()).
 */
open class PersonalTipsDialog(private val messageRes: Int, private val confirmRes: Int, private val cancelRes: Int?) : BaseDialog() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
            .setMessage(messageRes)
            .setPositiveButton(confirmRes) { _, _ -> answer(true) }
        cancelRes?.let { builder.setNegativeButton(it) { _, _ -> answer(false) } }
        return builder.create()
    }

    override fun onCancel(dialog: android.content.DialogInterface) {
        super.onCancel(dialog)
        answer(false)
    }

    private fun answer(isConfirm: Boolean) {
        if (cancelRes == null) return
        val target = parentFragment ?: return
        target.javaClass.methods.filter { it.getAnnotation(DialogCustomCallback::class.java)?.tag == getTagName() }
            .forEach { it.invoke(target, isConfirm) }
    }
}
