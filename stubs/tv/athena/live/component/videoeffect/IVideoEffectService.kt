// Stand-in for the tv.athena live video-effect (beauty/face) SDK. A plain stand-in: no camera frames are
// processed, so face-frame observers are kept but never get a result; deInit drops them.
package tv.athena.live.component.videoeffect

import androidx.lifecycle.Observer
import tv.athena.core.axis.AxisProvider
import tv.athena.live.component.videoeffect.render.FaceDetectionResult

interface IVideoEffectService {
    fun observeFaceFrameData(observer: Observer<FaceDetectionResult>)
    fun removeObserveFaceFrameData(observer: Observer<FaceDetectionResult>)
    fun deInit()
}

class `IVideoEffectService$$AxisBinder` : AxisProvider<IVideoEffectService> {
    override fun buildAxisPoint(c: Class<IVideoEffectService>): IVideoEffectService = VideoEffectService()
}

class VideoEffectService : IVideoEffectService {
    private val observers = LinkedHashSet<Observer<FaceDetectionResult>>()

    override fun observeFaceFrameData(observer: Observer<FaceDetectionResult>) {
        observers.add(observer)
    }

    override fun removeObserveFaceFrameData(observer: Observer<FaceDetectionResult>) {
        observers.remove(observer)
    }

    override fun deInit() {
        observers.clear()
    }
}
