// Stand-in for the tv.athena live video-effect (beauty/face) SDK. A plain stand-in: there is no camera, so
// no frame is processed; it records its set-up and the effect applied, and hands each face-detection result
// given to onFaceFrame (the caller's own call, standing in for the camera) to the face-frame observers.
// deInit drops them.
package tv.athena.live.component.videoeffect

import androidx.lifecycle.Observer
import tv.athena.core.axis.AxisProvider
import tv.athena.live.component.videoeffect.render.FaceDetectionResult
import tv.athena.live.component.videoeffect.render.ThunderRenderBuilderDsl
import tv.athena.live.component.videoeffect.render.VideoEffectConfig

interface IVideoEffectService {
    fun init(config: VideoEffectConfig)
    fun consumeEffect(effect: ThunderRenderBuilderDsl.Effect)
    fun observeFaceFrameData(observer: Observer<FaceDetectionResult>)
    fun removeObserveFaceFrameData(observer: Observer<FaceDetectionResult>)
    fun deInit()
}

class `IVideoEffectService$$AxisBinder` : AxisProvider<IVideoEffectService> {
    override fun buildAxisPoint(c: Class<IVideoEffectService>): IVideoEffectService = VideoEffectService()
}

class VideoEffectService : IVideoEffectService {
    private val observers = LinkedHashSet<Observer<FaceDetectionResult>>()
    var config: VideoEffectConfig? = null
        private set
    var effect: ThunderRenderBuilderDsl.Effect? = null
        private set

    override fun init(config: VideoEffectConfig) {
        this.config = config
    }

    override fun consumeEffect(effect: ThunderRenderBuilderDsl.Effect) {
        this.effect = effect
    }

    override fun observeFaceFrameData(observer: Observer<FaceDetectionResult>) {
        observers.add(observer)
    }

    override fun removeObserveFaceFrameData(observer: Observer<FaceDetectionResult>) {
        observers.remove(observer)
    }

    /** A camera frame's detection result: handed to every face-frame observer. */
    fun onFaceFrame(result: FaceDetectionResult) {
        observers.toList().forEach { it.onChanged(result) }
    }

    override fun deInit() {
        observers.clear()
    }
}
