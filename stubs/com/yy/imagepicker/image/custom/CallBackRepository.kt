// Stand-in for the YY image picker library (com.yy.imagepicker): the callbacks the app hands the picker.
package com.yy.imagepicker.image.custom

import android.app.Activity
import com.yy.imagepicker.image.bean.ImageItem

object CallBackRepository {
    interface IImagePickerCallback {
        fun callback(imageList: ArrayList<ImageItem>?)
    }

    interface IVideoSelectSizeLimitCallback {
        fun onLimitToastUpper(imageItem: ImageItem)
    }

    interface ISelectAmountLimitCallback {
        fun onLimitToast()
    }

    interface IAgreePermissionListener {
        fun hasAgreePermission(agree: Boolean)
    }

    interface ICameraInterceptListner {
        fun onClickCamera(activity: Activity, callback: IAgreePermissionListener)
    }

    /** The callback of the pick in progress. */
    var pickerCallback: IImagePickerCallback? = null
}
