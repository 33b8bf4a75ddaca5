package com.dorvarex.girgir.framework.util

import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

/**
 * Saves images to the app's pictures folder and tells the media scanner about them.
 */
object ImageSaveUtil {
    /** Writes [bitmap] as a JPEG off the main thread; returns its path, or null when there is no context or the write fails. */
    suspend fun saveBitmap(bitmap: Bitmap): String? = withContext(Dispatchers.IO) {
        val context = ResUtil.getContext() ?: return@withContext null
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(context.filesDir, "pictures")
        dir.mkdirs()
        val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
        val saved = runCatching {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }.getOrDefault(false)
        if (!saved) return@withContext null
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
        file.absolutePath
    }
}
