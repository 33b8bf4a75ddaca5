/*
 * Implements the "me" module service by handing work to others and keeps no state of its own. The
 * tab page is a new PersonalFragment, and mission calls go to the shared MissionRepository
 * singleton, so mission data is whatever that repository last published. The profile editor is
 * opened with an explicit intent that carries the logged-in uid and the item to edit.
 */
package com.dorvarex.girgir.personal.impl

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.personal.PersonalFragment
import com.dorvarex.girgir.personal.api.IPersonalService
import com.dorvarex.girgir.profile.MissionRepository
import com.yy.spf.proto.nano.SpfMission
import tv.athena.annotation.ServiceRegister
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

/** The "me" module: the "me" tab page and the personal-data missions (MissionRepository). */
@ServiceRegister(serviceInterface = IPersonalService::class)
class PersonalServiceImpl : IPersonalService {

    /** The module's H5 addresses (TaskCenterUrls, ApiUrls) follow EnvManager's environment on every call. */
    override fun addUrlProvider() {
        KLog.i(TAG, "addUrlProvider")
    }

    /**
     * Each call makes a new PersonalFragment, so callers never get a shared instance back.
     */
    override fun getMe(): Fragment? = PersonalFragment()

    /**
     * Returns the same constant that the log lines use as their tag.
     */
    override fun getMeFragmentTag(): String? = TAG

    /**
     * Sends nothing unless the missions were already loaded and the real-person avatar mission is
     * unfinished.
     */
    override fun completeRealPersonMissionReq() = MissionRepository.completeRealPersonMission()

    /**
     * Reads the repository's LiveData value directly, so it is null until queryPersonaldataMission
     * has answered, and again after reset.
     */
    override fun getPersonalDataMission(): SpfMission.QueryPersonaldataMissionResp? = MissionRepository.missionInfo.value

    override fun gotoProfileEditor(activity: FragmentActivity, from: String, item: String, source: String) {
        KLog.i(TAG, "gotoProfileEditor from=$from item=$item source=$source")
        // Only the logged-in uid and item go into the intent; from and source reach only the log
        // line above.
        activity.startActivity(android.content.Intent(activity, com.dorvarex.girgir.profile.edit.ProfileEditActivity::class.java)
            .putExtra(com.dorvarex.girgir.profile.edit.ProfileEditActivity.KEY_UID, AuthHelper.getUid())
            .putExtra(com.dorvarex.girgir.profile.edit.ProfileEditActivity.KEY_ITEM, item))
    }

    companion object {
        /** Also the "me" tab fragment's tag (PersonalFragment.getTags). */
        private const val TAG = "PersonalFragment"
    }
}
