/*
 * Builds a full-screen black dialog holding one ImageView. The image URL and the tap-to-close flag
 * travel in the fragment arguments, which are read back in onCreateDialog.
 */
package com.dorvarex.girgir.framework.widget.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import com.dorvarex.girgir.framework.glide.GlideUtils

/**
 * Shows one picture full screen on black; with dismissOnClick a tap closes it.
 */
class ImageDetailDialog : BaseDialog() {

    companion object {
        private const val KEY_URL = "url"
        private const val KEY_DISMISS_ON_CLICK = "dismiss_on_click"

        /**
         * Passing values as arguments keeps them when the fragment manager recreates the dialog.
         */
        fun newInstance(url: String, dismissOnClick: Boolean) = ImageDetailDialog().apply {
            arguments = Bundle().apply {
                putString(KEY_URL, url)
                putBoolean(KEY_DISMISS_ON_CLICK, dismissOnClick)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val image = ImageView(requireContext()).apply {
            setBackgroundColor(Color.BLACK)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        // A missing URL arrives here as null.
        GlideUtils.loadImage(image, arguments?.getString(KEY_URL))
        // A missing flag reads as false, so taps do nothing.
        if (arguments?.getBoolean(KEY_DISMISS_ON_CLICK) == true) image.setOnClickListener { dismiss() }
        return Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply { setContentView(image) }
    }
}
