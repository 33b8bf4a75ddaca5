// Stand-in for the SVGAPlayer animation SDK (com.opensource.svgaplayer): no movie decoding, an entity only records
// the source it was parsed from and plays `frames` frames at `FPS`.
package com.opensource.svgaplayer

class SVGAVideoEntity(val source: String) {
    var FPS: Int = 20
    var frames: Int = 20

    /** Description of the movie (the code logs it). */
    override fun toString(): String = "$source ($frames frames @ $FPS fps)"
}
