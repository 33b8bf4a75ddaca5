// Stand-in for the SVGAPlayer animation SDK (com.opensource.svgaplayer): parsing decodes no movie and fetches
// nothing; it completes on the main thread with an entity for the asset name or URL it was given.
package com.opensource.svgaplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.net.URL

class SVGAParser(private val context: Context?) {

    interface ParseCompletion {
        fun onComplete(videoItem: SVGAVideoEntity)
        fun onError()
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    fun parse(assetsName: String, callback: ParseCompletion) {
        complete(assetsName, callback)
    }

    fun parse(url: URL, callback: ParseCompletion) {
        complete(url.toString(), callback)
    }

    private fun complete(source: String, callback: ParseCompletion) {
        if (source.isEmpty()) {
            mainHandler.post { callback.onError() }
            return
        }
        val entity = SVGAVideoEntity(source)
        mainHandler.post { callback.onComplete(entity) }
    }
}
