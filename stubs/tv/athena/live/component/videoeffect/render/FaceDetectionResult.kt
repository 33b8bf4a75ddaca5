// Stand-in for the tv.athena live video-effect (beauty/face) SDK: the face count found in a camera frame.
package tv.athena.live.component.videoeffect.render

class FaceDetectionResult(val faceType: FaceType) {
    enum class FaceType { NONE, SINGLE, MULTI }
}
