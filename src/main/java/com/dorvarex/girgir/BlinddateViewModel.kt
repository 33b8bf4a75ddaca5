/*
 * Holds the state of one live room page and drives it. The page sets sid and token, then
 * onCreateRoom or onSwitchRoom calls joinRoom, which reads those fields at call time and asks the
 * live platform held by ServiceHub to enter the room. The join result is only logged. A LiveData
 * carries the requested fragment tag and its arguments to whichever page observes it.
 */
package com.dorvarex.girgir

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.dorvarex.girgir.core.IBaseApi
import tv.athena.auth.api.AuthHelper
import tv.athena.klog.api.KLog
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.channel.IChannelService

/**
 * The live room shown by BlinddateActivity: which room (sid, token), the user's role, and which
 * screen (fragment tag) is shown. Entering the room goes through the live platform.
 */
class BlinddateViewModel : ViewModel() {
    var sid: Long = 0L
    var role: RoleType? = null
    var token: String = ""
    var forceOnMic: Boolean = false
    var linkMicMessage: ByteArray? = null

    private val fragmentBundleLiveData = MutableLiveData<FragmentBundle>()

    data class FragmentBundle(val tag: String, val args: Bundle? = null)

    fun <T : IBaseApi> getPlatform(clazz: Class<T>): T? = ServiceHub.getInstance().getService(clazz)

    fun onCreateRoom(activity: FragmentActivity) = joinRoom()

    fun onSwitchRoom(activity: FragmentActivity) = joinRoom()

    private fun joinRoom() {
        // If ServiceHub holds no ILiveMidPlatform, or that platform has no component manager, the
        // ?. chain skips the join and no callback ever fires.
        getPlatform(ILiveMidPlatform::class.java)?.componentManager?.joinRoom(AuthHelper.getUid(), token, sid, null, null, null, null,
            object : IDataCallback<IChannelService.EnterChannelResult> {
                override fun onDataLoaded(result: IChannelService.EnterChannelResult) {
                    KLog.i(TAG, "joinRoom ${result.sid}")
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    KLog.i(TAG, "joinRoom failed $errorCode $desc")
                }
            })
    }

    /** Leaves the room shown (before another one is entered). */
    fun clearRoom() {
        ServiceHub.getInstance().leaveRoom()
    }

    fun showFragment(bundle: FragmentBundle) {
        // Setting value must happen on the main thread. Only observers whose owner is at least
        // STARTED receive the new bundle.
        fragmentBundleLiveData.value = bundle
    }

    fun observeFragmentBundle(owner: LifecycleOwner, observer: Observer<FragmentBundle>) {
        fragmentBundleLiveData.observe(owner, observer)
    }

    /** The screen last asked for. */
    fun getCurrentDialogFragment(): MutableLiveData<FragmentBundle> = fragmentBundleLiveData

    companion object {
        private const val TAG = "BlinddateViewModel"
    }
}
