package com.dorvarex.girgir.thunderlistener

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dorvarex.girgir.RoomServiceApiBase
import com.dorvarex.girgir.core.base.BaseViewModel

/** Holds the network quality the media engine reports for the users of the room. */
class ThunderListenerApi(private val owner: LifecycleOwner, private val viewModel: BaseViewModel) :
    RoomServiceApiBase(), IThunderListener {

    private val networkQuality = MutableLiveData<Map<Long, ThunderListenerInfo.Quality>>()
    private val qualities = HashMap<Long, ThunderListenerInfo.Quality>()

    /** Called with the quality of [uid] whenever the media engine reports it. */
    fun onNetworkQuality(uid: Long, txQuality: Int, rxQuality: Int) {
        synchronized(qualities) {
            qualities[uid] = ThunderListenerInfo.Quality(txQuality, rxQuality)
            networkQuality.postValue(HashMap(qualities))
        }
    }

    override fun obseveNetworkQuality(owner: LifecycleOwner, observer: Observer<Map<Long, ThunderListenerInfo.Quality>>) {
        networkQuality.observe(owner, observer)
    }
}
