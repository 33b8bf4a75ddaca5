/*
 * Keeps the local video's sticker path and beauty flag in memory, in one object that serves all
 * three interfaces. The sticker list is read anew from the "stickers" folder under filesDir each
 * time it is needed. A registered StickerSelector picks the starting sticker and receives taps;
 * without one, a tap sets the path directly. Choosing no sticker clears the path and stores the
 * reset type in BeautySettings.
 */
package com.dorvarex.girgir.videobeauty.impl

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.widget.dialog.ButtonItem
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.videobeauty.IBeautyApi
import com.dorvarex.girgir.videobeauty.IStickerApi
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import com.dorvarex.girgir.videobeauty.common.BeautyFile
import com.dorvarex.girgir.videobeauty.common.StickerSelector
import com.dorvarex.girgir.videobeauty.common.StickerType
import com.dorvarex.girgir.videobeauty.settings.BeautySettings
import java.io.File
import tv.athena.klog.api.KLog

/**
 * Holds the sticker chosen for the local video. The stickers are the effect files kept under the
 * app's "stickers" folder; the page that shows stickers hands in a [StickerSelector].
 */
object VideoBeautyServiceImpl : IVideoBeautyService, IStickerApi, IBeautyApi {
    private const val TAG = "VideoBeautyService"

    /**
     * Null means no sticker. Only init, setStickerPath and emptyChosenSticker change it.
     */
    var stickerPath: String? = null
        private set

    /** Beauty filter on the local video. */
    var beautyEnabled: Boolean = true
        private set

    /**
     * Holds one selector at a time. A later setStickerSelector replaces it, and
     * removeStickerSelector clears it.
     */
    private var selector: StickerSelector? = null

    override fun init() {
        stickerPath = null
        KLog.i(TAG, "init default sticker")
    }

    override fun setStickerPath(path: String?) {
        KLog.i(TAG, "setStickerPath $path")
        stickerPath = path
    }

    override fun getStickerApi(): IStickerApi = this

    override fun getBeautyApi(): IBeautyApi = this

    override fun setEffectRenderLocalDataWhenStartPreview() {
        KLog.i(TAG, "apply effect on preview: sticker $stickerPath, beauty $beautyEnabled")
    }

    private fun localStickers(): MutableList<BeautyFile> {
        // No app context, a missing folder or an unreadable folder all give an empty list.
        val dir = AppContextHolder.getAppContext()?.filesDir?.let { File(it, "stickers") }
        // Sorting by name keeps the dialog order stable. Every file gets type NORMAL.
        return dir?.listFiles()?.filter { it.isFile }?.sortedBy { it.name }
            ?.map { BeautyFile(StickerType.NORMAL, it.name, it.absolutePath) }?.toMutableList() ?: mutableListOf()
    }

    override fun setStickerSelector(activity: FragmentActivity, selector: StickerSelector) {
        this.selector = selector
        // Only the selector's onSelected acts on the default; stickerPath is not set here.
        selector.findDefault(localStickers())?.let { selector.onSelected(it) }
    }

    override fun removeStickerSelector() {
        selector = null
    }

    override fun emptyChosenSticker() {
        stickerPath = null
    }

    override fun showStickerFragment(context: Context) {
        val stickers = localStickers()
        if (stickers.isEmpty()) {
            ToastUtil.show("暂无贴纸")
            return
        }
        val builder = CommonBottomDialog.Builder(context)
        stickers.forEach { file ->
            builder.addButton(file.name, ButtonItem.OnClickListener {
                // onSelected returns Unit, so the elvis branch runs only when no selector is
                // registered.
                selector?.onSelected(file) ?: setStickerPath(file.path)
            })
        }
        builder.addButton("不使用贴纸", ButtonItem.OnClickListener {
            emptyChosenSticker()
            // Only the stored type is reset; the selector is not told.
            BeautySettings.setStickerType(StickerType.getResetType())
        })
        builder.build().show()
    }

    override fun downloadStickerFromName(name: String) {
        // Nothing is downloaded: a sticker of that name already kept locally is applied.
        localStickers().firstOrNull { it.name == name || it.path == name }?.let { setStickerPath(it.path) }
    }

    override fun showBeautyFragment(context: Context) {
        CommonBottomDialog.Builder(context)
            .addButton(if (beautyEnabled) "关闭美颜" else "开启美颜", ButtonItem.OnClickListener { beautyEnabled = !beautyEnabled })
            .build().show()
    }
}
