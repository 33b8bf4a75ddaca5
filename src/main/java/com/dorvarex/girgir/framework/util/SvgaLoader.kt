package com.dorvarex.girgir.framework.util

import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import tv.athena.klog.api.KLog
import java.net.URL

/**
 * Loads an SVGA movie from a URL into a view. [callback] gets 1 once the movie is set (and started when
 * needAutoPlay), -1 when it cannot be loaded.
 */
object SvgaLoader {
    private const val TAG = "SvgaLoader"

    fun load(view: SVGAImageView, url: String, callback: (Int) -> Unit, needAutoPlay: Boolean) {
        val completion = object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                view.setVideoItem(videoItem)
                if (needAutoPlay) view.startAnimation()
                callback(1)
            }

            override fun onError() {
                KLog.i(TAG, "load $url failed")
                callback(-1)
            }
        }
        try {
            SVGAParser(view.context).parse(URL(url), completion)
        } catch (e: Exception) {
            KLog.i(TAG, "bad svga url $url: $e")
            callback(-1)
        }
    }
}
