/*
 * Implements IUserService on top of UserRepository. Reads come from its cache and its current-user
 * LiveData, and loads go through getUserInfo. updateUserInfo always asks the server with ALL_INFO
 * and writes the answer back into the repository, which republishes the current user when the uid
 * matches. init, autoLoginSuccess and requestUserInfo all lead into updateUserInfo. Every profile
 * and card entry point opens ProfileEditActivity for the uid.
 */
package com.dorvarex.girgir.profile.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.dialog.NicknameRemarkDialog
import com.dorvarex.girgir.profile.edit.ProfileEditActivity
import com.dorvarex.girgir.repository.UserRepository
import com.girgir.proto.nano.GirgirUser
import tv.athena.annotation.ServiceRegister
import tv.athena.auth.api.AuthHelper
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.AppUtil

/** Profiles through UserRepository. */
@ServiceRegister(serviceInterface = IUserService::class)
class UserServiceImpl : IUserService {

    override fun init() {
        // Touching the repository subscribes it to the login and user-info events.
        val uid = AuthHelper.getUid()
        KLog.i(UserRepository.TAG, "UserService init uid=$uid")
        // A uid of 0 or below skips the load.
        if (uid > 0) {
            updateUserInfo(uid, null)
        }
    }

    /**
     * Only the latest published value, and null before the first current-user info is published.
     * When it is published from a background thread through postValue, this can briefly lag the
     * load.
     */
    override fun getCurrentUserInfo(): GirgirUser.UserInfo? = UserRepository.getCurrentUserInfo().value

    /**
     * Local clock shifted by the gap recorded from the last heartbeat answer. With a gap of 0, for
     * example before any heartbeat, this is plain local time.
     */
    override val nowTime: Long
        get() = System.currentTimeMillis() + UserRepository.remoteTimeGap

    /**
     * Cache only, with no request. It returns null for a uid never loaded, but the published
     * current user is also checked.
     */
    override fun getUserInfo(uid: Long): GirgirUser.UserInfo? = UserRepository.getCachedUserInfo(uid)

    /**
     * Passes no data type, so getUserInfo uses ALL_INFO and asks the server.
     */
    override fun getUserInfoWithCache(uid: Long, callback: IDataCallback<GirgirUser.UserInfo>?) {
        UserRepository.getUserInfo(uid, callback)
    }

    override fun updateUserInfo(uid: Long, callback: IDataCallback<GirgirUser.UserInfo>?) {
        UserRepository.getUserInfo(uid, object : IDataCallback<GirgirUser.UserInfo> {
            override fun onDataLoaded(result: GirgirUser.UserInfo) {
                // The fresh user is written into the repository before the caller hears of it, so
                // a cached read made inside the callback already sees it.
                UserRepository.updateUserInfo(result)
                callback?.onDataLoaded(result)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                callback?.onDataNotAvailable(errorCode, desc)
            }
        }, IUserService.DataType.ALL_INFO)
    }

    override fun sendChannelReportInfo() {
        UserRepository.sendChannelReportInfo(AppUtil.getInstance(AppContext.getContext()).getChannel())
    }

    /**
     * Only stored and returned here, and 0 until setUserHeartbeatSid is called.
     */
    private var heartbeatSid = 0L

    override fun autoLoginSuccess(from: String?, loginType: Int) {
        KLog.i(UserRepository.TAG, "autoLoginSuccess from=$from type=$loginType")
        updateUserInfo(AuthHelper.getUid(), null)
    }

    override fun cleanPrivilege() {
        // Changes the published object in place, so LiveData observers are not notified.
        getCurrentUserInfo()?.vipLevelInfo = null
    }

    override fun setUserHeartbeatSid(sid: Long) {
        heartbeatSid = sid
    }

    override fun getUserHeartbeatSid(): Long = heartbeatSid

    override fun currentIsNewUser(): Boolean {
        val createTime = getCurrentUserInfo()?.createTime ?: return false
        // createTime is compared directly with currentTimeMillis, so it is treated as
        // milliseconds. An account created 23 hours ago gives true, one created 25 hours ago gives
        // false, and no user info gives false.
        return System.currentTimeMillis() - createTime < 24 * 60 * 60 * 1000L
    }

    override fun requestUserInfo(uid: Long, callback: IDataCallback<GirgirUser.UserInfo>?, type: IUserService.DataType) {
        // type is ignored, and every request uses updateUserInfo's ALL_INFO load.
        updateUserInfo(uid, callback)
    }

    override fun showEditProfile(uid: Long, context: Context?) {
        // With no context, the application context starts the page.
        val ctx = context ?: AppContext.getContext()
        // Any context that is not an Activity, including the application one, gets
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from outside an
        // activity.
        ctx.startActivity(Intent(ctx, ProfileEditActivity::class.java).putExtra(ProfileEditActivity.KEY_UID, uid)
            .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
    }

    override fun toProfileByUserInfo(userInfo: GirgirUser.UserInfo, from: String) {
        KLog.i(UserRepository.TAG, "toProfile uid=${userInfo.uid} from=$from")
        // Passes no context, so the page opens as a new task from the application context.
        showEditProfile(userInfo.uid, null)
    }

    override fun toProfile(uid: Long, from: String, activity: Activity?) {
        KLog.i(UserRepository.TAG, "toProfile uid=$uid from=$from")
        showEditProfile(uid, activity)
    }

    override fun showNicknameRemarkDialog(context: Context, uid: Long, from: String) {
        NicknameRemarkDialog().withUserIdAndSource(uid, from).show(context)
    }

    override fun observeCurrentUserInfo(owner: LifecycleOwner, observer: Observer<GirgirUser.UserInfo?>) {
        UserRepository.getCurrentUserInfo().observe(owner, observer)
    }

    override fun fetchProfileCardInfo(uid: Long, callback: (GirgirUser.GetTargetBusinessCardResp?) -> Unit) {
        // The answer is moved to the main thread, and a response with a nonzero code becomes null.
        // Callers therefore see the same null for a failed request and for an error code.
        UserRepository.fetchProfileCardInfo(uid) { resp ->
            android.os.Handler(android.os.Looper.getMainLooper()).post { callback(resp?.takeIf { it.code == 0 }) }
        }
    }

    override fun showUserCard(uid: Long, activity: Activity?, from: String) {
        KLog.i(UserRepository.TAG, "showUserCard uid=$uid from=$from")
        // No separate card is shown; the full profile page opens instead.
        showEditProfile(uid, activity)
    }
}
