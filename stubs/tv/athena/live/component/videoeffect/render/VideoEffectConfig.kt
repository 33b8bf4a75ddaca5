// Stand-in for the tv.athena live video-effect (beauty/face) SDK: the effect set-up (the open-mouth threshold).
package tv.athena.live.component.videoeffect.render

class VideoEffectConfig private constructor(val openMouthValue: Float) {
    class Builder {
        private var openMouthValue = 0f

        fun setOpenMouthValue(value: Float) = apply { openMouthValue = value }

        fun build() = VideoEffectConfig(openMouthValue)
    }
}
