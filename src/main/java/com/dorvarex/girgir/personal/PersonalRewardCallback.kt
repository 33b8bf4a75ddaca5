/*
 * Handles the result of completing the personal-data mission. A success shows a toast with the
 * reward amount, and a failure only writes a log line.
 */
package com.dorvarex.girgir.personal

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.profile.ProfileViewModel
import com.jxenternet.honeylove.R
import com.yy.spf.proto.nano.SpfMission
import tv.athena.klog.api.KLog

class PersonalRewardCallback(private val model: ProfileViewModel) : IDataCallback<SpfMission.CompletePersonaldataMissionResp> {

    override fun onDataLoaded(data: SpfMission.CompletePersonaldataMissionResp) {
        // The response itself is never read; the amount comes from the view model.
        showRewardToast(data)
    }

    private fun showRewardToast(result: SpfMission.CompletePersonaldataMissionResp) {
        var coins = ResUtil.getString(R.string.mission_reward_coin)
        // This reads the current missionInfo value; a null value or a null realpersonAvatar leaves
        // coinNum null, and null is then passed to the format.
        var coinNum = model.missionInfo.value?.realpersonAvatar?.rewardNum
        var text = String.format(coins, coinNum)
        ToastUtil.showToast(text)
    }

    /**
     * errorCode is ignored; only desc is logged.
     */
    override fun onDataNotAvailable(errorCode: Int, desc: String) {
        KLog.e("PersonalFragment", "complete completeVerificationTask failed $desc")
    }
}
