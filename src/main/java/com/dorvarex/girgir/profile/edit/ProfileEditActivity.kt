/*
 * Shows one user's profile, and for the logged-in user an edit form as well. onCreate reads the
 * uid extra and then splits. The own profile shows the form and rebinds from UserRepository's
 * current-user LiveData. Another user's profile shows the remark entry and subscribes to Sly, so a
 * UserInfoUpdateEvent reloads it. Both paths then fetch the user once through loadUser, and bind
 * copies any loaded UserInfo into the views. onDestroy undoes the Sly subscription under the same
 * uid comparison that made it.
 */
package com.dorvarex.girgir.profile.edit

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.profile.MissionRepository
import com.dorvarex.girgir.profile.adapter.DynamicAdapter
import com.dorvarex.girgir.profile.api.UserInfoUpdateEvent
import com.dorvarex.girgir.profile.dialog.NicknameRemarkDialog
import com.dorvarex.girgir.profile.widget.ProfileBasicInfoView
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.repository.UserRepository
import com.jxenternet.honeylove.R
import tv.athena.auth.api.AuthHelper
import tv.athena.core.sly.Sly

/**
 * A user's profile: header, info tags (ProfileBasicInfoView), about me and multimedia thumbnails (DynamicAdapter).
 * The logged-in user's own profile is also the editor: its form saves through UserRepository, and the "item"
 * extra names the field to start on. Another user's profile is read-only, with a remark name
 * (NicknameRemarkDialog). With "profile_profit_enable" it also tells which personal-data missions are still open.
 */
class ProfileEditActivity : AppCompatActivity() {

    companion object {
        const val KEY_UID = "uid"
        const val KEY_PROFIT_ENABLE = "profile_profit_enable"
        /** The field to start on: "avatar", "nickname", "city" or "aboutme". */
        const val KEY_ITEM = "item"
    }

    /**
     * Stays 0 until onCreate reads the extra. loadUser, the save request and the event filter all
     * use it afterwards.
     */
    private var uid = 0L
    /**
     * Created with the activity so that every bind can replace its list.
     */
    private val dynamicAdapter = DynamicAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.profile_edit_title)
        setContentView(R.layout.profile_activity_edit)
        // With no uid extra the page shows the logged-in user, so the own-profile branch below is
        // taken.
        uid = intent.getLongExtra(KEY_UID, AuthHelper.getUid())
        findViewById<RecyclerView>(R.id.rv_profile_dynamic).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = dynamicAdapter
        }
        // Own profile: the current-user LiveData rebinds the page each time it changes, for
        // example after saveUserInfo publishes the saved user. The uid test skips a value that
        // belongs to another account.
        if (uid == AuthHelper.getUid()) {
            initEditor()
            UserRepository.getCurrentUserInfo().observe(this) { user ->
                if (user != null && user.uid == uid) bind(user)
            }
        } else {
            findViewById<TextView>(R.id.tv_profile_remark).apply {
                visibility = View.VISIBLE
                setOnClickListener { NicknameRemarkDialog().withUserIdAndSource(uid, "profile").show(this@ProfileEditActivity) }
            }
            // Only this branch subscribes, so only another user's page receives
            // onUserInfoUpdateEvent.
            Sly.subscribe(this)
        }
        // The shown profile is read from the server each time the page opens.
        loadUser()
        if (intent.getBooleanExtra(KEY_PROFIT_ENABLE, false)) {
            // Counts the missions that are present in the response and not finished. A null
            // response or an absent mission counts as none. For example, three present missions
            // with one finished shows 2.
            MissionRepository.missionInfo.observe(this) { resp ->
                val open = listOfNotNull(resp?.realpersonAvatar, resp?.aboutme, resp?.photowall, resp?.interests, resp?.personalities)
                    .count { !it.isFinish }
                findViewById<TextView>(R.id.tv_profile_missions).text = getString(R.string.profile_edit_open_missions, open)
            }
            // Asks for the missions again each time a page with this flag opens.
            MissionRepository.queryPersonaldataMission()
        }
    }

    override fun onDestroy() {
        // Mirrors onCreate, where only another user's page subscribed.
        if (uid != AuthHelper.getUid()) Sly.unSubscribe(this)
        super.onDestroy()
    }

    /** Another user's remark name changed (NicknameRemarkDialog): the profile is read again. */
    fun onUserInfoUpdateEvent(event: UserInfoUpdateEvent) {
        // Events for other uids are ignored, and a page that is finishing starts no new request.
        if (event.uid == uid && !isFinishing) loadUser()
    }

    /**
     * Uses getUserInfo's default ALL_INFO type, so the server is asked even when the cache already
     * holds the user.
     */
    private fun loadUser() {
        UserRepository.getUserInfo(uid, object : IDataCallback<GirgirUser.UserInfo> {
            override fun onDataLoaded(result: GirgirUser.UserInfo) {
                // The views are touched only through runOnUiThread, and not at all once the page
                // is finishing.
                runOnUiThread { if (!isFinishing) bind(result) }
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                runOnUiThread { if (!isFinishing) ToastUtil.showText(desc) }
            }
        })
    }

    private fun bind(user: GirgirUser.UserInfo) {
        GlideUtils.loadImage(findViewById<ImageView>(R.id.iv_profile_avatar), user.avatarUrl)
        // A remark name set by the viewer is shown in place of the user's own nickname. Null or
        // empty falls back to the nickname.
        findViewById<TextView>(R.id.tv_profile_nickname).text = if (user.remarkName.isNullOrEmpty()) user.nickName else user.remarkName
        findViewById<ProfileBasicInfoView>(R.id.profile_basic_info).update(user)
        findViewById<TextView>(R.id.tv_profile_about_me).text = user.aboutMe
        findViewById<TextView>(R.id.tv_profile_info).text = getString(R.string.profile_edit_info, user.nickName, user.city, user.completeness)
        // A missing instagram or urls field gives an empty list, which clears the thumbnail strip.
        dynamicAdapter.setList(user.instagram?.urls?.toList().orEmpty())
        if (uid == AuthHelper.getUid()) {
            // Refills the form only on the own profile. A field that has focus and holds text is
            // left alone, so a load that arrives while the user is typing does not overwrite it.
            // An empty focused field is still filled.
            fields().forEach { (field, value) -> if (!field.hasFocus() || field.text.isEmpty()) field.setText(value(user)) }
        }
    }

    /** The form fields with the user field each shows. */
    private fun fields(): List<Pair<EditText, (GirgirUser.UserInfo) -> String>> = listOf(
        findViewById<EditText>(R.id.et_profile_avatar) to { u: GirgirUser.UserInfo -> u.avatarUrl },
        findViewById<EditText>(R.id.et_profile_nickname) to { u: GirgirUser.UserInfo -> u.nickName },
        findViewById<EditText>(R.id.et_profile_city) to { u: GirgirUser.UserInfo -> u.city },
        findViewById<EditText>(R.id.et_profile_about_me) to { u: GirgirUser.UserInfo -> u.aboutMe })

    private fun initEditor() {
        // Only the own profile calls this, so only it shows the form.
        findViewById<View>(R.id.ll_profile_form).visibility = View.VISIBLE
        // The KEY_ITEM value is matched against each field's view tag. With no extra or no match,
        // focus is not moved.
        intent.getStringExtra(KEY_ITEM)?.let { item -> fields().firstOrNull { it.first.tag == item }?.first?.requestFocus() }
        // The button is disabled until the save answers, so repeated taps do not send several
        // saves. Both callback branches enable it again.
        findViewById<View>(R.id.btn_profile_save).setOnClickListener { button ->
            button.isEnabled = false
            // The edit carries only the uid and the four trimmed form values. Its other fields
            // stay at their proto defaults.
            val edit = GirgirUser.UserInfo().apply {
                uid = this@ProfileEditActivity.uid
                avatarUrl = findViewById<EditText>(R.id.et_profile_avatar).text.toString().trim()
                nickName = findViewById<EditText>(R.id.et_profile_nickname).text.toString().trim()
                city = findViewById<EditText>(R.id.et_profile_city).text.toString().trim()
                aboutMe = findViewById<EditText>(R.id.et_profile_about_me).text.toString().trim()
            }
            // saveUserInfo calls back on the main thread, so the button is touched directly here.
            // The refreshed page comes through the current-user LiveData observed in onCreate.
            UserRepository.saveUserInfo(edit, object : IDataCallback<GirgirUser.UserInfo> {
                override fun onDataLoaded(result: GirgirUser.UserInfo) {
                    button.isEnabled = true
                    ToastUtil.showRes(R.string.successfu_operation)
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    button.isEnabled = true
                    ToastUtil.showText(desc)
                }
            })
        }
    }
}
