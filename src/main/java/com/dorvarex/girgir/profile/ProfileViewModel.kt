/*
 * Holds no state of its own: every member reads or triggers the shared MissionRepository, so all
 * ViewModels see the same missions and a reset affects every page. completeMission turns the
 * repository's response callback into a Boolean one. It also sends each outcome to a
 * PersonalRewardCallback.
 */
package com.dorvarex.girgir.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.personal.PersonalRewardCallback
import com.yy.spf.proto.nano.SpfMission

/**
 * The current user's profile missions for a page: the personal-data tasks and the completeness progress (MissionRepository).
 */
class ProfileViewModel : ViewModel() {

    /**
     * The same LiveData that getPersonaldataMissionInfo returns, exposed as a property.
     */
    val missionInfo: LiveData<SpfMission.QueryPersonaldataMissionResp?>
        get() = MissionRepository.missionInfo

    fun getPersonaldataMissionInfo(): LiveData<SpfMission.QueryPersonaldataMissionResp?> = MissionRepository.missionInfo

    fun getPersonaldataMissionResp(): SpfMission.QueryPersonaldataMissionResp? = MissionRepository.missionInfo.value

    fun queryPersonaldataMissionInfo() = MissionRepository.queryPersonaldataMission()

    fun getMissionProgressInfo(): LiveData<SpfMission.QueryMissionProgressResp?> = MissionRepository.missionProgress

    fun queryMissionProgressInfo() = MissionRepository.queryMissionProgress()

    /** Drops the previous user's missions. */
    fun resetMissionData() = MissionRepository.reset()

    /** Completes a mission; a success shows its reward, then [callback] learns whether the server accepted it. */
    fun completeMission(missionId: Int?, missionType: Int?, callback: IDataCallback<Boolean>) {
        // If either value is null it fails at once with -1 and sends nothing.
        if (missionId == null || missionType == null) {
            callback.onDataNotAvailable(-1, "no mission")
            return
        }
        val reward = PersonalRewardCallback(this)
        MissionRepository.completeMission(missionId, missionType, object : IDataCallback<SpfMission.CompletePersonaldataMissionResp> {
            override fun onDataLoaded(result: SpfMission.CompletePersonaldataMissionResp) {
                // A nonzero code counts as a rejection: reward gets the failure, and callback gets
                // false through onDataLoaded, not through onDataNotAvailable.
                if (result.code == 0) reward.onDataLoaded(result) else reward.onDataNotAvailable(result.code, result.message)
                callback.onDataLoaded(result.code == 0)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                // Transport failures reach both callbacks with the same code and text.
                reward.onDataNotAvailable(errorCode, desc)
                callback.onDataNotAvailable(errorCode, desc)
            }
        })
    }
}
