// Stand-in for the SVGAPlayer animation SDK (com.opensource.svgaplayer): playback callback.
package com.opensource.svgaplayer

interface SVGACallback {
    fun onPause()
    fun onFinished()
    fun onRepeat()
    fun onStep(frame: Int, percentage: Double)
}
