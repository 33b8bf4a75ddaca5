// Stand-in for the Thunder RTC SDK: the event handler's mixed-stream info types.
package com.thunder.livesdk

abstract class ThunderEventHandler {
    class MixAudioInfo(val uid: String = "", val volume: Int = 0)
    class MixVideoInfo(val uid: String = "", val width: Int = 0, val height: Int = 0)
}
