// Stand-in for the tv.athena live video-effect (beauty/face) SDK: what face detection found in a camera frame —
// the face count, each face's yaw and action, and the frame's bytes.
package tv.athena.live.component.videoeffect.render

class FaceDetectionResult(
    val faceType: FaceType,
    val faceDatas: MutableList<FaceData>? = null,
    val videoFrameByteArray: ByteArray? = null
) {
    enum class FaceType { NONE, SINGLE, MULTI }

    /** The action seen on a face. */
    enum class FaceDetection { NONE, SHAKE_HEAD, OPEN_MOUTH }

    class FaceData(val faceYaw: Float, val faceDetection: FaceDetection)
}
