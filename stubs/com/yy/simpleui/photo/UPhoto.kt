// Stand-in for the YY simple-UI library's photo step (com.yy.simpleui.photo): it has no camera or crop screen of its
// own; takePhoto/pickFromAblum start the system camera or gallery for a result (REQUEST_TAKE_PHOTO /
// REQUEST_PICK_PHOTO), and the crop settings stay with the request.
package com.yy.simpleui.photo

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore

class UPhoto private constructor() {
    var cropEnable = false
        private set
    var cropOptions: UCrop.Options? = null
        private set

    fun withCropEnable(enable: Boolean): UPhoto = apply { cropEnable = enable }

    fun withCropOptions(options: UCrop.Options): UPhoto = apply { cropOptions = options }

    fun takePhoto(activity: Activity) {
        activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO)
    }

    fun pickFromAblum(activity: Activity) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        activity.startActivityForResult(intent, REQUEST_PICK_PHOTO)
    }

    companion object {
        const val REQUEST_TAKE_PHOTO = 0x5101
        const val REQUEST_PICK_PHOTO = 0x5102

        @JvmStatic
        fun of() = UPhoto()
    }
}
