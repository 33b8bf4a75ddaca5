package com.dorvarex.girgir.personal

import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.bean.AvatarStatus
import com.dorvarex.girgir.commonresource.widget.UserTagsView
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.TimeUtils as AgeCalculator
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.dialog.ImageDetailDialog
import com.dorvarex.girgir.framework.widget.setOnClickAction
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.personal.api.IPersonalService
import com.dorvarex.girgir.personal.bean.PersonTabConfig
import com.dorvarex.girgir.personal.dialog.CloseAutoHelloTipsDialog
import com.dorvarex.girgir.personal.dialog.CloseShowIndexTipsDialog
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.webview.api.IWebViewService
import com.jxenternet.honeylove.R
import com.yy.hiidostatis.defs.obj.Property

import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext

class PersonalFragment : Fragment() {
    /**
     * Shared singleton that only logs scroll positions; it holds no per-fragment state.
     */
    object ScrollChangeListener : NestedScrollView.OnScrollChangeListener {
        override fun onScrollChange(
            v: NestedScrollView?,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        ) {
            Math.abs(scrollY)
            KLog.i("PersonalFragment", "setOnScrollChangeListener() $scrollX, $scrollY, $oldScrollX, $oldScrollY")
        }
    }

    class UserInfoObserver(private val fragment: PersonalFragment) : Observer<GirgirUser.UserInfo?> {
        override fun onChanged(userInfo: GirgirUser.UserInfo?) {
            updateUserInfo(userInfo)
        }

        private fun updateUserInfo(userInfo: GirgirUser.UserInfo?) {
            KLog.i("PersonalFragment", "updateUserInfo,userInfo:$userInfo")
            // A null emission is ignored and every view keeps its previous content.
            userInfo?.also { userInfo ->
                fragment.requireView().findViewById<AvatarView>(R.id.personal_civ_avatar).updateAvatarAndFrameUrl(
                    userInfo.avatarUrl,
                    if (userInfo.avatarFrames.isNullOrEmpty()) "" else userInfo.avatarFrames?.get(0)?.frameUrl
                )

                // The avatar review state, settings banner and divider are updated only when the
                // shown uid equals AuthHelper.getUid(); for any other user they keep whatever they showed
                // before.
                if (AuthHelper.getUid() == userInfo.uid){
                    val userService = Axis.getService(IUserService::class.java)
                    // If the service or the current user info is missing, the status counts as
                    // passed, which hides the banner.
                    val avatarStatus =
                        userService?.getCurrentUserInfo()?.avatarStatus ?: AvatarStatus.passedStatus()
                    fragment.view?.findViewById<AvatarView>(R.id.personal_civ_avatar)?.updateHeaderCheckState(
                        avatarStatus == AvatarStatus.passedStatus()
                    )
                    fragment.view
                        ?.findViewById<FrameLayout>(R.id.fl_update_header_settings)
                        ?.visibility = if (avatarStatus == AvatarStatus.passedStatus()
                    ) View.GONE else View.VISIBLE
                    // Passed keeps the divider's space (INVISIBLE); not passed removes it together
                    // with showing the banner.
                    fragment.view?.findViewById<View>(R.id.splite_line)?.visibility =
                        if (avatarStatus == AvatarStatus.passedStatus()
                        ) View.INVISIBLE else View.GONE

                    // This runs on every emission with a non-passed status, so each update sends
                    // the event again and replaces the click listener.
                    if (avatarStatus != AvatarStatus.passedStatus()) {
                        val map = Property()
                        map.putString("key3", "4")
                        Axis.getService(IHiido::class.java)?.sendEvent("21201", "0001", map)
                        // requireView() throws if the fragment has no view, whereas the view?.
                        // lookups above skip silently.
                        fragment.requireView().findViewById<TextView>(R.id.settings_tips_notice)
                            .setOnClickListener {
                                Axis.getService(
                                    IPersonalService::class.java
                                )?.gotoProfileEditor(fragment.activity as FragmentActivity,
                                    "9",
                                    "avatar", "4")
                            }
                    }
                }

                // The listener captures this emission's avatarUrl and is replaced on every update.
                fragment.requireView().findViewById<AvatarView>(R.id.personal_civ_avatar)
                    .setOnClickListener {
                        fragment.context?.let{
                            ImageDetailDialog.newInstance(userInfo.avatarUrl, true).show(it)
                        }
                    }

                fragment.requireView().findViewById<TextView>(R.id.tv_name).text = userInfo.nickName
                // name colour depends on whether the user has VIP level info
                fragment.requireView().findViewById<TextView>(R.id.tv_name)
                    .setTextColor(if (userInfo.vipLevelInfo != null) ContextCompat.getColor(
                        AppContext.getContext(),
                        2131034776) else ContextCompat.getColor(
                        AppContext.getContext(),
                        2131034705))
                fragment.requireView().findViewById<TextView>(R.id.tv_age).text = AgeCalculator.getAge(userInfo.birthday).toString()
                // age badge icon and background depend on gender
                if (userInfo.gender == 0) {
                    fragment.requireView().findViewById<LinearLayout>(R.id.ll_topic).visibility = View.VISIBLE
                    fragment.requireView().findViewById<TextView>(R.id.tv_age)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(2131166033, 0, 0, 0)
                    fragment.requireView().findViewById<TextView>(R.id.tv_age)
                        .setBackgroundResource(2131165600)
                } else {
                    fragment.requireView().findViewById<LinearLayout>(R.id.ll_topic).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.tv_age)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(2131166065, 0, 0, 0)
                    fragment.requireView().findViewById<TextView>(R.id.tv_age)
                        .setBackgroundResource(2131165601)
                }
                // An empty city falls back to a string resource rather than showing a blank label.
                fragment.requireView().findViewById<TextView>(R.id.tv_location).text =
                    if (userInfo.city.isEmpty()) fragment.getString(2131689841) else userInfo.city

                // identification tips text and colour per status
                when (userInfo.identificationStatus) {
                    0 -> {
                        fragment.requireView().findViewById<TextView>(R.id.tv_face_identify_tips).text =
                            fragment.getString(2131690535)
                        fragment.requireView().findViewById<TextView>(R.id.tv_face_identify_tips)
                            .setTextColor(ContextCompat.getColor(AppContext.getContext(), 2131034736))
                    }
                    1 -> {
                        fragment.requireView().findViewById<TextView>(R.id.tv_face_identify_tips).text =
                            fragment.getString(2131690534)
                        fragment.requireView().findViewById<TextView>(R.id.tv_face_identify_tips)
                            .setTextColor(ContextCompat.getColor(AppContext.getContext(), 2131034761))
                    }
                    2 -> {
                        fragment.requireView().findViewById<TextView>(R.id.tv_face_identify_tips).text =
                            fragment.getString(2131690533)
                        fragment.requireView().findViewById<TextView>(R.id.tv_face_identify_tips)
                            .setTextColor(ContextCompat.getColor(AppContext.getContext(), 2131034796))
                    }
                    3 -> {
                        fragment.requireView().findViewById<TextView>(R.id.tv_face_identify_tips).text =
                            fragment.getString(2131690532)
                        fragment.requireView().findViewById<TextView>(R.id.tv_face_identify_tips)
                            .setTextColor(ContextCompat.getColor(AppContext.getContext(), 2131034736))
                    }
                }

                fragment.requireView().findViewById<UserTagsView>(R.id.personal_user_tags).updateData(
                    UserTagsView.TagUIModel.fromUserInfo(userInfo), true, false, false,
                    setOf(UserTagsView.TagType.TYPE_RECOMMEND)
                )

                // Each known gender reads its own config key, and the entry shows only when that
                // value is exactly 1; any other gender hides it.
                when (userInfo.gender) {
                    1 -> {
                        val showIncome = AppConfigV2.getInt(AppConfigKey.SHOW_INCOME_ENTRANCE_MALE) == 1
                        KLog.i("PersonalFragment", "showIncomeMale: $showIncome")
                        fragment.requireView()
                            .findViewById<RelativeLayout>(R.id.ll_income).visibility =
                            if (showIncome) View.VISIBLE else View.GONE
                    }
                    0 -> {
                        val showIncome = AppConfigV2.getInt(AppConfigKey.SHOW_INCOME_ENTRANCE_FEMALE) == 1
                        KLog.i("PersonalFragment", "showIncomeFemale: $showIncome")
                        fragment.requireView()
                            .findViewById<RelativeLayout>(R.id.ll_income).visibility =
                            if (showIncome) View.VISIBLE else View.GONE
                    }
                    else -> {
                        KLog.i("PersonalFragment", "gender error")
                        fragment.requireView()
                            .findViewById<RelativeLayout>(R.id.ll_income).visibility = View.GONE
                    }
                }

                // Auto-hello and show-index items are set up only for gender 0 with userType 4;
                // everyone else has both rows hidden.
                if (userInfo.gender == 0
                    && userInfo.userType == 4) {
                    fragment.callInitAutoHelloItem()
                    fragment.callInitShowIndexItem()
                } else {
                    fragment.view?.findViewById<ConstraintLayout>(R.id.ll_auto_hello)?.visibility = View.GONE
                    fragment.view?.findViewById<ConstraintLayout>(R.id.ll_show_index)?.visibility = View.GONE
                }
                // The task center item is initialised for every user, regardless of the branch
                // above.
                fragment.callInitTaskCenterItem()
            }
        }

    }

    class GuildObserver(private val fragment: PersonalFragment) : Observer<PersonTabConfig.JumpItem?> {
        override fun onChanged(item: PersonTabConfig.JumpItem?) {
            updateGuildEntry(item)
        }

        private fun updateGuildEntry(item: PersonTabConfig.JumpItem?) {
            // The entry shows only for a non-null item with a non-empty jumpUrl; a null item or
            // empty URL hides it.
            if (item?.jumpUrl?.isNotEmpty() == true) {
                fragment.view?.findViewById<LinearLayout>(R.id.ll_guild)
                    ?.visibility = View.VISIBLE
                fragment.view?.findViewById<LinearLayout>(R.id.ll_guild)?.setOnClickAction {
                    // The event is sent before the page opens, on every click.
                    Axis.getService(IHiido::class.java)?.sendEvent("30301", "0003")
                    // The !! relies on the check above; item is a parameter, so it cannot change
                    // before the click.
                    Axis.getService(IWebViewService::class.java)?.open(fragment.requireActivity(),
                        item!!.jumpUrl)
                }
            } else {
                fragment.view?.findViewById<LinearLayout>(R.id.ll_guild)
                    ?.visibility = View.GONE
            }
        }
    }


    class DashboardObserver(private val fragment: PersonalFragment) : Observer<PersonTabConfig.JumpItem?> {
        override fun onChanged(item: PersonTabConfig.JumpItem?) {
            updateDashboardEntry(item)
        }

        private fun updateDashboardEntry(item: PersonTabConfig.JumpItem?) {
            // Same visibility rule as the guild entry, but clicking sends no event.
            if (item?.jumpUrl?.isNotEmpty() == true) {
                fragment.view?.findViewById<LinearLayout>(R.id.ll_my_dashboard)
                    ?.visibility = View.VISIBLE
                fragment.view?.findViewById<LinearLayout>(R.id.ll_my_dashboard)?.setOnClickAction {
                    Axis.getService(IWebViewService::class.java)?.open(fragment.requireActivity(),
                        item!!.jumpUrl)
                }
            } else {
                fragment.view?.findViewById<LinearLayout>(R.id.ll_my_dashboard)
                    ?.visibility = View.GONE
            }
        }
    }

    class AutoHelloSwitchListener (private val switchView: Switch, private val fragment: PersonalFragment) : CompoundButton.OnCheckedChangeListener {
        /**
         * Called when the checked state of a compound button has changed.
         *
         * @param buttonView The compound button view whose state has changed.
         * @param isChecked  The new checked state of buttonView.
         */
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // With no view model the stored state counts as off, so checking the switch syncs and
            // unchecking it does nothing.
            val isAutoOpen = fragment.personalViewModel()?.isAutoHelloOpen()?:false
            // Acts only when the switch disagrees with the view model's stored state, so setting
            // the switch to the stored value in code triggers nothing.
            if (switchView.isChecked != isAutoOpen) {
                // Turning the switch off while the stored state is on goes through a confirmation
                // dialog instead of syncing; turning it on syncs at once.
                if (!switchView.isChecked && isAutoOpen) {
                    CloseAutoHelloTipsDialog.show(fragment.context, fragment)
                } else {
                    fragment.callSyncAutoHello(isChecked)
                }
            }
        }

    }

    class ShowIndexSwitchListener (private val switchView: Switch, private val fragment: PersonalFragment) : CompoundButton.OnCheckedChangeListener {
        /**
         * Called when the checked state of a compound button has changed.
         *
         * @param buttonView The compound button view whose state has changed.
         * @param isChecked  The new checked state of buttonView.
         */
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            val isAutoOpen = fragment.personalViewModel()?.isShowIndexOpen()?:false
            // Same rule as the auto-hello switch: nothing happens unless the switch and the stored
            // show-index state differ.
            if (switchView.isChecked != isAutoOpen) {
                // Only switching off from on asks for confirmation first; every other change is
                // synced directly with the new checked state.
                if (!switchView.isChecked && isAutoOpen) {
                    CloseShowIndexTipsDialog.show(fragment.context, fragment)
                } else {
                    fragment.callSyncShowIndex(isChecked)
                }
            }
        }

    }
}
