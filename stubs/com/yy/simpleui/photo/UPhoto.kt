// Stand-in for the YY simple-UI library's photo step (com.yy.simpleui.photo): it has no camera or crop screen of its
// own; takePhoto/pickFromAblum start the system camera or gallery for a result (REQUEST_TAKE_PHOTO /
// REQUEST_PICK_PHOTO) from a hidden fragment of the (Fragment)activity, save the photo to the app's cache and hand
// its path to the callback (null when cancelled). The crop settings stay with the request.
package com.yy.simpleui.photo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.io.File

class UPhoto private constructor() {
    var cropEnable = false
        private set
    var cropOptions: UCrop.Options? = null
        private set
    private var callback: ((String?) -> Unit)? = null

    fun withCropEnable(enable: Boolean): UPhoto = apply { cropEnable = enable }

    fun withCropOptions(options: UCrop.Options): UPhoto = apply { cropOptions = options }

    fun withCallback(callback: (String?) -> Unit): UPhoto = apply { this.callback = callback }

    fun takePhoto(activity: Activity) = start(activity, Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO)

    fun pickFromAblum(activity: Activity) =
        start(activity, Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_PHOTO)

    private fun start(activity: Activity, intent: Intent, requestCode: Int) {
        PhotoFragment.pending = callback
        val fragment = PhotoFragment().apply { arguments = Bundle().apply { putParcelable("intent", intent); putInt("code", requestCode) } }
        (activity as FragmentActivity).supportFragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss()
    }

    class PhotoFragment : Fragment() {
        companion object {
            internal var pending: ((String?) -> Unit)? = null
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState != null) return
            @Suppress("DEPRECATION")
            startActivityForResult(requireArguments().getParcelable("intent"), requireArguments().getInt("code"))
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            @Suppress("DEPRECATION")
            super.onActivityResult(requestCode, resultCode, data)
            val callback = pending
            pending = null
            val file = File(requireContext().cacheDir, "uphoto_${System.currentTimeMillis()}.jpg")
            val saved = resultCode == Activity.RESULT_OK && data != null && runCatching {
                @Suppress("DEPRECATION")
                val bitmap = data.extras?.get("data") as? Bitmap
                if (bitmap != null) file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                else requireContext().contentResolver.openInputStream(data.data!!)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            }.isSuccess
            callback?.invoke(if (saved) file.absolutePath else null)
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    companion object {
        const val REQUEST_TAKE_PHOTO = 0x5101
        const val REQUEST_PICK_PHOTO = 0x5102
        private const val FRAGMENT_TAG = "com.yy.simpleui.photo.PhotoFragment"

        @JvmStatic
        fun of() = UPhoto()
    }
}
