package com.dorvarex.girgir.thunderlistener

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dorvarex.girgir.core.IRoomServiceApi

/** The room's media-engine listener: network quality per uid. */
interface IThunderListener : IRoomServiceApi {
    fun obseveNetworkQuality(owner: LifecycleOwner, observer: Observer<Map<Long, ThunderListenerInfo.Quality>>)
}
