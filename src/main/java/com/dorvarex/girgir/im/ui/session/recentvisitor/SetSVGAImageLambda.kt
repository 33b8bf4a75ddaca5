/*
 * A callable taking a coroutine scope (which it does not use) that parses user_living.svga and,
 * once parsing succeeds, posts to the view to set and start the animation; parse errors are
 * ignored.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import kotlinx.coroutines.CoroutineScope

internal class SetSVGAImageLambda(
    private val svgaImageView: SVGAImageView,
    private val parser: SVGAParser
) : (CoroutineScope) -> Unit {
    override fun invoke(it: CoroutineScope) {
        parser.parse("user_living.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                svgaImageView.post {
                    // The view may have detached while parsing ran, so nothing is started on a
                    // detached view.
                    if (!svgaImageView.isAttachedToWindow) return@post
                    svgaImageView.setVideoItem(videoItem)
                    svgaImageView.startAnimation()
                }
            }

            override fun onError() {}
        })
    }
}
