/*
 * Reads the invite-friends config and shows or hides the invite block on this fragment's view to
 * match it. The config is fetched on the caller's coroutine context, and only the view changes
 * switch to the main dispatcher.
 */
package com.dorvarex.girgir.personal

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvarex.girgir.commonresource.bean.InviteFriendsConfig
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.jxenternet.honeylove.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PersonalFragment.initInviteFriends() {
    val config = AppConfigV2.get(AppConfigKey.INVITE_FRIENDS_TO_MAKE_MONEY, InviteFriendsConfig::class.java)
    // view updates run on the main thread
    withContext(Dispatchers.Main) {
        // A missing config hides the block, just as a false showInviteFriendsButton does.
        if (config == null) {
            // When view is null, each lookup is skipped and nothing changes.
            view?.findViewById<LinearLayout>(R.id.ll_invite_friends)?.visibility = View.GONE
        } else if (config.showInviteFriendsButton) {
            view?.findViewById<LinearLayout>(R.id.ll_invite_friends)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_invite_friend)?.text = config.inviteFriendsText
            view?.findViewById<TextView>(R.id.tv_invite_friend_tips)?.text = config.inviteFriendsTips
        } else {
            view?.findViewById<LinearLayout>(R.id.ll_invite_friends)?.visibility = View.GONE
        }
    }
}
