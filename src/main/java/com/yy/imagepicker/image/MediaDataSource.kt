/*
 * Loads images, and videos unless video filtering is on, from external MediaStore through a loader
 * started at construction, then groups them by parent directory on an IO coroutine. onCreateLoader
 * builds a query sorted newest first. onLoadFinished walks the cursor once, skipping missing or
 * empty files and filtered GIF or video types. Each kept item goes into its directory's
 * ImageFolder and into an all-items folder placed first. The folders are handed to ImagePicker and
 * then the callback on the main thread.
 */
package com.yy.imagepicker.image

import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.yy.imagepicker.image.bean.ImageFolder
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.imagepicker.image.custom.ImagePickerTextRepository
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 图片数据源加载，负责查询所有图片
 */

class MediaDataSource(private val activity: FragmentActivity, var callback:(List<ImageFolder>)->Unit) : LoaderManager.LoaderCallbacks<Cursor> {
    private var data: Cursor? = null
    /**
     * Returns the cursor only while it is open, so if the loader closes it the background loop's
     * moveToNext yields null rather than true and the loop ends.
     */
    private fun getData(): Cursor? {
        return if (null != data && !data!!.isClosed){
            data
        }else{
            null
        }
    }
    /**
     * Set on the first delivery, so only the first onLoadFinished is processed and any later
     * redelivery of the cursor is dropped.
     */
    private var hasLoad: Boolean = false
    private var TAG = "MediaDataSource"

    init {
        // Registers this object with the activity's LoaderManager; the id LOADER_ALL selects the
        // query built in onCreateLoader.
        LoaderManager.getInstance(activity).initLoader(LOADER_ALL, null, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        var cursorLoader: CursorLoader? = null
        if (id == LOADER_ALL)
            // The selection is the image media type, with an OR on the video media type only when
            // videos are not filtered, and it sorts by DATE_ADDED descending so newer items come
            // first.
            cursorLoader = CursorLoader(
                activity, MediaStore.Files.getContentUri("external"), MEDIA_TYPE_LIST,
                "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE+(if (ImagePicker.getInstance().isFilterVideo)"" else " OR " +"media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO), null, MEDIA_TYPE_LIST[6] + " DESC"
            )
        // Only LOADER_ALL builds a loader; any other id leaves the value null and the !! throws.
        return cursorLoader!!
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {
        if (hasLoad) {
            Log.e("ImageDataSource", "hasload:$hasLoad" + "or")
            return
        }
        data = cursor

        hasLoad = true
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val allImageFolders = ArrayList<ImageFolder>()//所有图片的文件夹
            val start = System.currentTimeMillis()
            if (getData() != null) {
                val allImages = ArrayList<ImageItem>()//所有的图片
                while (getData()?.moveToNext() == true) {
                    Log.i(TAG, "data is not null "+getData().toString())
                    // Columns are looked up by name through MEDIA_TYPE_LIST indexes, here 1 for
                    // the path and 5 for the mime type; a missing column throws.
                    val imagePath = getData()?.getString(getData()?.getColumnIndexOrThrow(MEDIA_TYPE_LIST[1])?:0)
                    var imageMimeType = getData()?.getString(getData()?.getColumnIndexOrThrow(MEDIA_TYPE_LIST[5])?:0)
                    Log.i(TAG, "imageMimeType "+imageMimeType)

                    val imageFile = File(imagePath)
                    // Rows whose file is gone or has zero length are skipped before any item or
                    // folder is built.
                    if (!imageFile.exists() || imageFile.length() <= 0) {
                        continue
                    }
                    if (null == imageMimeType) {
                        imageMimeType = ""
                    }
                    // The check matches a substring of the mime type, so "image/gif" contains
                    // "gif" and is skipped.
                    if (ImagePicker.getInstance().isFilterGif && imageMimeType.contains("gif")) {
                        continue//过滤GIF
                    }
                    if (ImagePicker.getInstance().isFilterVideo &&  imageMimeType.contains("video")) {
                        continue//过滤视频
                    }
                    val imageItem = ImageItem()
                    imageItem.name = getData()?.getString(getData()?.getColumnIndexOrThrow(MEDIA_TYPE_LIST[0])?:0)
                    imageItem.path = imagePath
                    // Stored in KB by integer division, so 2500 bytes becomes 2.
                    imageItem.size = (getData()?.getLong(getData()?.getColumnIndexOrThrow(MEDIA_TYPE_LIST[2])?:0)?:0)/1024
                    imageItem.width = getData()?.getInt(getData()?.getColumnIndexOrThrow(MEDIA_TYPE_LIST[3])?:0)?:0
                    imageItem.height = getData()?.getInt(getData()?.getColumnIndexOrThrow(MEDIA_TYPE_LIST[4])?:0)?:0
                    imageItem.mimeType = imageMimeType
                    imageItem.addTime = getData()?.getLong(getData()?.getColumnIndexOrThrow(MEDIA_TYPE_LIST[6])?:0)?:0
                    imageItem.duration = getData()?.getLong(getData()?.getColumnIndexOrThrow(MEDIA_TYPE_LIST[7])?:0)?:0
                    Log.i(TAG, "imageItem"+imageItem.mimeType)


                    allImages.add(imageItem)
                    val imageFile2 = File(imagePath)
                    val imageParentFile = imageFile2.parentFile
                    val imageFolder = ImageFolder()
                    imageFolder.name = imageParentFile.name
                    imageFolder.path = imageParentFile.absolutePath
                    // Whether the folder is new depends on ImageFolder equality through contains
                    // and indexOf. The first item seen becomes the cover, which under the
                    // descending sort is the newest.
                    if (!allImageFolders.contains(imageFolder)) {
                        //当前文件夹不存在
                        val images = ArrayList<ImageItem>()
                        images.add(imageItem)
                        imageFolder.cover = imageItem
                        imageFolder.images = images
                        allImageFolders.add(imageFolder)
                    } else {
                        //当前文件夹已经存在
                        val index = allImageFolders.indexOf(imageFolder)
                        allImageFolders[index].images.add(imageItem)
                    }
                }

                // count includes skipped rows, so the allImages size check keeps the all-items
                // folder out when every row was filtered.
                val count = getData()?.count ?: 0
                if (count > 0&&allImages.size>0) {
                    val imageFolder = ImageFolder()

                    // A custom label is used when set, otherwise the string resource.
                    if (ImagePickerTextRepository.allPictures.isNotEmpty()){
                        imageFolder.name =ImagePickerTextRepository.allPictures
                    }else{
                        imageFolder.name =activity.resources.getString(R.string.image_folder_all)
                    }
                    // The path "/" marks the all-items folder.
                    imageFolder.path = "/"

                    imageFolder.cover = allImages[0]
                    imageFolder.images = allImages
                    allImageFolders.add(0, imageFolder)  //确保第一条是所有图片
                }
                // Leaves the cursor positioned on its first row after the loop.
                getData()?.moveToFirst()
            }
            val spendTime = System.currentTimeMillis() - start
            Log.i("ImageDataSource", "time consuming:$spendTime" +"size："+allImageFolders.size)
            // ImagePicker receives the folders before the callback runs, both on the main thread.
            withContext(Dispatchers.Main) {
                ImagePicker.getInstance().addImageFolders(allImageFolders)
                callback(allImageFolders)
                Log.i("onLoadFinished","imageFolders"+allImageFolders.size)
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        println("--------")
    }

    companion object {

        const val LOADER_ALL = 0         //加载所有图片
        /**
         * The order is fixed because the code above reads columns by index into this array.
         */
        private val MEDIA_TYPE_LIST =
            arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.VideoColumns.DURATION)
    }
}
