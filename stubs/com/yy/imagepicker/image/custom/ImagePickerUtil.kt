// Stand-in for the YY image picker library (com.yy.imagepicker): it has no picker screen of its own. pickPhoto opens
// the system's document picker and hands the chosen media back as ImageItems, applying the picker settings
// (gif/video filters, amount and video-size limits).
package com.yy.imagepicker.image.custom

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.yy.imagepicker.image.ImagePicker
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.imagepicker.image.log.ILog

object ImagePickerUtil {
    private const val TAG = "ImagePickerUtil"
    private const val FRAGMENT_TAG = "com.yy.imagepicker.PickFragment"

    @JvmStatic
    fun initDefaultPicker(isSingle: Boolean, limit: Int, isOriginalSelect: Boolean): ImagePicker =
        ImagePicker.getInstance().reset(isSingle, limit, isOriginalSelect)

    @JvmStatic
    fun initImagePickerConstanceString(
        cancel: String, chooseAvatar: String, galleryLeftTitle: String, done: String,
        preview: String, takePhoto: String, chosen: String
    ) {
        ImagePickerTextRepository.cancel = cancel
        ImagePickerTextRepository.chooseAvatar = chooseAvatar
        ImagePickerTextRepository.galleryLeftTitle = galleryLeftTitle
        ImagePickerTextRepository.done = done
        ImagePickerTextRepository.preview = preview
        ImagePickerTextRepository.takePhoto = takePhoto
        ImagePickerTextRepository.chosen = chosen
    }

    /** [selected] are the items already chosen; they count toward the limit and come first in the result. */
    @JvmStatic
    fun pickPhoto(
        activity: FragmentActivity,
        selected: ArrayList<ImageItem>,
        callback: CallBackRepository.IImagePickerCallback
    ) {
        CallBackRepository.pickerCallback = callback
        PickFragment.selected = ArrayList(selected)
        val manager = activity.supportFragmentManager
        manager.findFragmentByTag(FRAGMENT_TAG)?.let { manager.beginTransaction().remove(it).commitNowAllowingStateLoss() }
        manager.beginTransaction().add(PickFragment(), FRAGMENT_TAG).commitAllowingStateLoss()
    }

    internal fun toItem(activity: Activity, uri: Uri): ImageItem {
        val item = ImageItem()
        item.path = uri.toString()
        item.mimeType = activity.contentResolver.getType(uri) ?: ""
        val columns = arrayOf(
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT
        )
        runCatching {
            activity.contentResolver.query(uri, columns, null, null, null)?.use { c ->
                if (c.moveToFirst()) {
                    item.name = c.getString(0)
                    item.size = c.getLong(1) / 1024
                    c.getString(2)?.let { item.path = it }
                    item.width = c.getInt(3)
                    item.height = c.getInt(4)
                }
            }
        }
        item.addTime = System.currentTimeMillis() / 1000
        return item
    }

    /** Applies the picker settings to what the user chose. */
    internal fun filter(picked: List<ImageItem>, already: List<ImageItem>): ArrayList<ImageItem> {
        val picker = ImagePicker.getInstance()
        val result = ArrayList(already)
        for (item in picked) {
            if (picker.isFilterGif && item.mimeType.contains("gif")) continue
            if (picker.isFilterVideo && item.mimeType.contains("video")) continue
            if (item.mimeType.contains("video") && picker.videoSizeLimit > 0 && item.size > picker.videoSizeLimit) {
                picker.videoSizeLimitCallback?.onLimitToastUpper(item)
                continue
            }
            if (result.size >= picker.selectLimit) {
                picker.selectAmountLimitCallback?.onLimitToast()
                break
            }
            if (item !in result) result.add(item)
        }
        return result
    }

    class PickFragment : Fragment() {
        companion object {
            private const val REQUEST_PICK = 0x1f01
            internal var selected: ArrayList<ImageItem> = ArrayList()
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState != null) return
            val picker = ImagePicker.getInstance()
            val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = if (picker.isFilterVideo) "image/*" else "*/*"
            if (!picker.isFilterVideo) intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !picker.isSingle)
            ILog.i(TAG, "open system picker, limit ${picker.selectLimit}")
            @Suppress("DEPRECATION")
            startActivityForResult(intent, REQUEST_PICK)
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            @Suppress("DEPRECATION")
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode != REQUEST_PICK) return
            val activity = requireActivity()
            val uris = ArrayList<Uri>()
            if (resultCode == Activity.RESULT_OK && data != null) {
                val clip = data.clipData
                if (clip != null) for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
                else data.data?.let { uris.add(it) }
            }
            val callback = CallBackRepository.pickerCallback
            CallBackRepository.pickerCallback = null
            if (uris.isEmpty()) {
                ILog.w(TAG, "pick cancelled")
                callback?.callback(null)
            } else {
                callback?.callback(filter(uris.map { toItem(activity, it) }, selected))
            }
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
