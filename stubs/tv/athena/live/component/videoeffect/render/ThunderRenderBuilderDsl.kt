// Stand-in for the tv.athena live video-effect (beauty/face) SDK: builds the effect applied to the camera
// image (only the sticker here).
package tv.athena.live.component.videoeffect.render

class ThunderRenderBuilderDsl {
    class Effect(val sticker: String?)

    private var sticker: String? = null

    fun setSticker(path: String?) {
        sticker = path
    }

    fun build() = Effect(sticker)
}
