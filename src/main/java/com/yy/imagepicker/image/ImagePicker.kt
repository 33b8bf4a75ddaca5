/*
 * Keeps one shared set of picker options, which each pick reads, and the folder list last loaded.
 * reset puts every option back to its default except the three it takes, so a pick that skips
 * reset inherits the options of the previous one. Every chained setter returns the same instance.
 */
package com.yy.imagepicker.image

import com.yy.imagepicker.image.bean.ImageFolder
import com.yy.imagepicker.image.custom.CallBackRepository

/**
 * The picker's shared settings for the next pick, and the folders MediaDataSource last loaded.
 * Setters chain; the flags also read and write as properties.
 */
class ImagePicker private constructor() {

    var isSingle = true
    var selectLimit = 1
    var isOriginalSelect = false
    var isFilterGif = false
        /**
         * JvmName gives the property setter a separate JVM name, since setFilterGif(boolean) is
         * already taken by the chained setter below and the two differ only in return type.
         */
        @JvmName("filterGif") set
    var isFilterVideo = false
        @JvmName("filterVideo") set
    var isShowCamera = true
        @JvmName("showCamera") set
    /** Largest video that may be picked, in KB (ImageItem.size unit); 0 means no limit. */
    var videoSizeLimit = 0L
    var completeText: String? = null
    var videoSizeLimitCallback: CallBackRepository.IVideoSelectSizeLimitCallback? = null
    var selectAmountLimitCallback: CallBackRepository.ISelectAmountLimitCallback? = null
    var cameraInterceptListener: CallBackRepository.ICameraInterceptListner? = null
    val imageFolders = ArrayList<ImageFolder>()

    fun reset(single: Boolean, limit: Int, originalSelect: Boolean): ImagePicker = apply {
        isSingle = single
        // A single pick always gets a limit of 1, whatever limit is passed.
        selectLimit = if (single) 1 else limit
        isOriginalSelect = originalSelect
        isFilterGif = false
        isFilterVideo = false
        isShowCamera = true
        videoSizeLimit = 0L
        completeText = null
        videoSizeLimitCallback = null
        selectAmountLimitCallback = null
        cameraInterceptListener = null
    }

    fun setFilterGif(filter: Boolean): ImagePicker = apply { isFilterGif = filter }

    fun setFilterVideo(filter: Boolean): ImagePicker = apply { isFilterVideo = filter }

    fun setShowCamera(show: Boolean): ImagePicker = apply { isShowCamera = show }

    fun setVideoSelectSizeLimitIntercept(
        limitKb: Long,
        callback: CallBackRepository.IVideoSelectSizeLimitCallback
    ): ImagePicker = apply {
        videoSizeLimit = limitKb
        videoSizeLimitCallback = callback
    }

    fun setSelectAmountLimitIntercept(callback: CallBackRepository.ISelectAmountLimitCallback): ImagePicker =
        apply { selectAmountLimitCallback = callback }

    fun setCameraInterceptListner(listener: CallBackRepository.ICameraInterceptListner): ImagePicker =
        apply { cameraInterceptListener = listener }

    fun setCompleteText(text: String?): ImagePicker = apply { completeText = text }

    fun addImageFolders(folders: List<ImageFolder>) {
        // Replaces rather than appends, so only the latest load is held; readers of imageFolders
        // hold this same list, which changes under them.
        imageFolders.clear()
        imageFolders.addAll(folders)
    }

    companion object {
        /**
         * Created with the class, so every getInstance call shares one set of options.
         */
        private val instance = ImagePicker()

        @JvmStatic
        fun getInstance(): ImagePicker = instance
    }
}
