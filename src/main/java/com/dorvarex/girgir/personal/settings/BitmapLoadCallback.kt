/*
 * Receives Glide image load results and saves a loaded bitmap to storage off the main thread. It
 * shows a toast when loading fails and another when the save succeeds.
 */
package com.dorvarex.girgir.personal.settings

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.ImageSaveUtil as BitmapUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import kotlinx.coroutines.runBlocking
import tv.athena.util.taskexecutor.CoroutineTask

class BitmapLoadCallback : GlideUtils.IImageCallBack {
    override fun onLoadSucceeded(bitmap: Any?) {
        // The safe cast turns any non-Bitmap result into null, and onBitmapLoaded then ignores it.
        onBitmapLoaded(bitmap as? Bitmap)
    }

    override fun onLoadFailed() {
        ToastUtil.show("下载失败")
    }

    override fun onLoadCleared(placeholder: Drawable?) {

    }

    fun onBitmapLoaded(bitmap: Bitmap?) {
        bitmap?.let { res ->
            CoroutineTask({
                // runBlocking bridges the suspending save into the IO task, and the returned value
                // is delivered to onResponse on the main thread.
                runBlocking { BitmapUtil.saveBitmap(res) }
            }).runOn(CoroutineTask.IO)
                    .resultOn(CoroutineTask.MAIN)
                    .onResponse({
                        // Only a non-null, non-empty save result counts as success; otherwise
                        // nothing is shown.
                        if (!it.isNullOrEmpty()) {
                            ToastUtil.show("下载成功")
                        }
                    })
                    .run()
        }
    }
}
