/*
 * Shows a dialog that reports whether the phone-state and storage permissions are granted and
 * offers two ways out. onStart fixes the window width and blocks back-press and outside-touch
 * dismissal, so only the two buttons close it. initView, run from onViewCreated, queries
 * RxPermissions, marks each permission with one of two icons, binds the deny button to finish the
 * host activity and the open button to launch the app settings page for a result.
 */
package com.dorvarex.girgir.commonresource.dialog

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dorvarex.girgir.framework.widget.ClickHelper
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.jxenternet.honeylove.R
import com.tbruyelle.rxpermissions2.RxPermissions
import com.ysbing.ypermission.AppSettingsPage
import tv.athena.util.DimensUtils

class PermissionDenyDialog : BaseDialog() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, 2131755249)

    }

    override fun onStart() {
        super.onStart()
        // Width is applied in onStart, once the dialog window exists, as 280dp converted to
        // pixels; height follows the content.
        dialog?.window?.setLayout(DimensUtils.dp2px(280f), ViewGroup.LayoutParams.WRAP_CONTENT)
        this.dialog?.setCancelable(false)
        this.dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.star_permission_deny_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        val rxPermissions = RxPermissions(this)
        val phoneEnable = rxPermissions.isGranted(Manifest.permission.READ_PHONE_STATE)
        // Storage counts as granted only when both read and write are granted, e.g. read granted
        // but write denied shows the not-granted icon.
        val storeEnable = (rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                && rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        // Granted maps to icon_selector and not granted to icon_pressed, for both rows.
        requireView().findViewById<ImageView>(R.id.iv_phone).setImageResource(
            if (phoneEnable) R.drawable.icon_selector else R.drawable.icon_pressed
        )
        requireView().findViewById<ImageView>(R.id.iv_storage).setImageResource(
            if (storeEnable) R.drawable.icon_selector else R.drawable.icon_pressed
        )
        ClickHelper.bindClick(requireView().findViewById<TextView>(R.id.tv_deny)) {
            activity?.finish()
            // dismissAllowingStateLoss avoids the exception plain dismiss throws once the host's
            // state has been saved.
            dismissAllowingStateLoss()
        }
        ClickHelper.bindClick(requireView().findViewById<TextView>(R.id.tv_open)) {
            // Opens the app settings for a result under request code 123 through the host
            // activity, then dismisses at once without waiting for the user to return.
            AppSettingsPage.openForResult(activity!!, 123)
            dismissAllowingStateLoss()
        }
    }

    override fun getTagName(): String = "PermissionDenyDialog"

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Holds the same string that getTagName returns.
         */
        const val TAG = "PermissionDenyDialog"
    }
}
