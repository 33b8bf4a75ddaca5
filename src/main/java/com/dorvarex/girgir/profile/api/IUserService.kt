package com.dorvarex.girgir.profile.api

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.girgir.proto.nano.GirgirUser

/** The users' profiles; the current user's info is kept up to date. */
interface IUserService {

    /** How fresh a user info has to be: ALL_INFO always asks the server. */
    enum class DataType { ALL_INFO }

    fun init()

    /** The logged-in user's info, null until it is loaded. */
    fun getCurrentUserInfo(): GirgirUser.UserInfo?

    /** Loads [uid]'s info from the server; the current user's is then published. */
    fun updateUserInfo(uid: Long, callback: IDataCallback<GirgirUser.UserInfo>?)

    /** The user's info (fetched, then kept in the user cache). */
    fun getUserInfoWithCache(uid: Long, callback: IDataCallback<GirgirUser.UserInfo>?)

    /** Reports the install channel of this build for the logged-in user. */
    fun sendChannelReportInfo()

    /** Called by MainActivity after the auto login it started; [loginType] from ILoginService.getLoginType. */
    fun autoLoginSuccess(from: String?, loginType: Int)

    /** Drops the current user's privileges (VIP) on logout or kick-out. */
    fun cleanPrivilege()

    /** The room the user's heartbeat reports, 0 when in none. */
    fun setUserHeartbeatSid(sid: Long)

    fun getUserHeartbeatSid(): Long

    /** Whether the logged-in user registered within the last day. */
    fun currentIsNewUser(): Boolean

    /** Whether the current user is male (gender 1). */
    fun currentIsMale(): Boolean = getCurrentUserInfo()?.gender == 1

    /** Loads [uid]'s info from the server ([type] says how fresh); the current user's is then published. */
    fun requestUserInfo(uid: Long, callback: IDataCallback<GirgirUser.UserInfo>?, type: DataType)

    /** Opens the profile editor of [uid]. */
    fun showEditProfile(uid: Long, context: Context?)

    /** Tells [observer] the current user's info now and on each change, while [owner] is active. */
    fun observeCurrentUserInfo(owner: LifecycleOwner, observer: Observer<GirgirUser.UserInfo?>)

    /** Opens [userInfo]'s profile page; [from] names the entry for stats. */
    fun toProfileByUserInfo(userInfo: GirgirUser.UserInfo, from: String)

    /** Opens [uid]'s profile from [activity] (or the app), [from] naming the entry. */
    fun toProfile(uid: Long, from: String, activity: android.app.Activity? = null)

    /** Opens [uid]'s profile from [activity] (or the app), [fromType] naming the entry. */
    fun showUserProfile(uid: Long, activity: android.app.Activity? = null, fromType: String = "") = toProfile(uid, fromType, activity)

    /** Asks for the remark name the user gives [uid] ([from] names the entry). */
    fun showNicknameRemarkDialog(context: Context, uid: Long, from: String)

    /** [uid]'s info, from the cache when it holds it. */
    fun getUserInfo(uid: Long, callback: IDataCallback<GirgirUser.UserInfo>?) = getUserInfoWithCache(uid, callback)

    /** [uid]'s info if already loaded, else null. */
    fun getUserInfo(uid: Long): GirgirUser.UserInfo?

    fun getUserInfoWithTempCache(uid: Long, callback: IDataCallback<GirgirUser.UserInfo>?, extra: Any?, type: Int) =
        getUserInfoWithCache(uid, callback)

    /** The server's clock (ms): the device clock corrected by the gap the user heartbeat measured. */
    val nowTime: Long

    /** The avatar frame a privilege gives [uid]; the profile data here carries none, so null. */
    fun getPrivilegeFrame(uid: Long): String? = null

    /** Reloads [uid]'s info from the server. */
    fun queryQcInfo(uid: Long, callback: IDataCallback<GirgirUser.UserInfo>?) = updateUserInfo(uid, callback)

    /** [uid]'s business card (emotion, WeChat, explanation, the intimacy that unlocks it); null when it cannot be had. */
    fun fetchProfileCardInfo(uid: Long, callback: (GirgirUser.GetTargetBusinessCardResp?) -> Unit)

    /** Shows [uid]'s profile, from [activity] or the top activity, [from] naming the entry. */
    fun showUserCard(uid: Long, activity: Activity?, from: String)
}
