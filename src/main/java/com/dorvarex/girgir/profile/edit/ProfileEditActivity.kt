package com.dorvarex.girgir.profile.edit

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.profile.MissionRepository
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.repository.UserRepository
import com.jxenternet.honeylove.R
import tv.athena.auth.api.AuthHelper

/**
 * The profile editor page: the user's profile as stored and, with "profile_profit_enable", which
 * personal-data missions are still open.
 */
class ProfileEditActivity : AppCompatActivity() {

    companion object {
        const val KEY_UID = "uid"
        const val KEY_PROFIT_ENABLE = "profile_profit_enable"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.profile_edit_title)
        val info = TextView(this)
        val missions = TextView(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(info)
            addView(missions)
        })
        val uid = intent.getLongExtra(KEY_UID, AuthHelper.getUid())
        UserRepository.getCurrentUserInfo().observe(this) { user ->
            if (user != null && user.uid == uid) {
                info.text = getString(R.string.profile_edit_info, user.nickName, user.city, user.completeness)
            }
        }
        // Another user's profile is read once from the server.
        if (uid != AuthHelper.getUid()) UserRepository.getUserInfo(uid, object : IDataCallback<GirgirUser.UserInfo> {
            override fun onDataLoaded(result: GirgirUser.UserInfo) {
                info.text = getString(R.string.profile_edit_info, result.nickName, result.city, result.completeness)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {}
        })
        if (intent.getBooleanExtra(KEY_PROFIT_ENABLE, false)) {
            MissionRepository.missionInfo.observe(this) { resp ->
                val open = listOfNotNull(resp?.realpersonAvatar, resp?.aboutme, resp?.photowall, resp?.interests, resp?.personalities)
                    .count { !it.isFinish }
                missions.text = getString(R.string.profile_edit_open_missions, open)
            }
            MissionRepository.queryPersonaldataMission()
        }
    }
}
