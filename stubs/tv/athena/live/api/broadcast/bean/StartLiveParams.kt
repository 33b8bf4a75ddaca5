// Stand-in for the tv.athena live SDK: what a broadcast start is given (room sid, live business type,
// capture index 0 = camera and mic, 1 = mic only) and where its result goes.
package tv.athena.live.api.broadcast.bean

import tv.athena.live.api.IDataCallback

class StartLiveParams(
    val title: String,
    val cover: String,
    val extend: String,
    val liveBzType: Int,
    val sid: String,
    val captureIndex: Int = 0,
    val callback: IDataCallback<Int>? = null
)
