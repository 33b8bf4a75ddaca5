// Stand-in for the tv.athena live SDK: the video-area component that lays out the remote videos of a
// room. No media here: it records where each user's video of a room is to be shown.
package tv.athena.live.api.videoarea

import android.view.ViewGroup

interface IVideoAreaComponentApi {
    fun addVideo(sid: String, uid: String, container: ViewGroup)
    fun removeVideo(sid: String, uid: String)
}

object VideoAreaComponent : IVideoAreaComponentApi {
    val videos = HashMap<String, ViewGroup>()

    override fun addVideo(sid: String, uid: String, container: ViewGroup) {
        videos["$sid/$uid"] = container
    }

    override fun removeVideo(sid: String, uid: String) {
        videos.remove("$sid/$uid")
    }
}
