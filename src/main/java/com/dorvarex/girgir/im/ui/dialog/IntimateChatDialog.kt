/*
 * Shows a full-width dialog that invites the user into an intimate chat with another user, with an
 * explanation page and an action page in a tabbed ViewPager. After the views are built, it asks
 * ChatRepository for reminder info for the view model's uid. When that answer arrives and the
 * fragment is still added, it fills the invite and help texts from the INTIMACY app config and
 * passes the data to IntimateChatView. The chat view's action callback branches on the current
 * user's gender and on whether config.validTime is positive. Depending on the branch, it sends an
 * invite, runs the flipped chat (which may lead to a pay dialog) or just dismisses.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.dorvarex.girgir.commonresource.util.NumberFormatter
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.widget.adapters.ViewPagerRecyclerViewAdapter
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.viewpager.TabPageAdapter
import com.dorvarex.girgir.framework.widget.viewpager.TransformerTabLayout
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.config.IntimateConfig
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.im.ui.chat.ChatBusinessViewModel
import com.dorvarex.girgir.im.ui.widget.IntimateChatView
import com.dorvarex.girgir.im.ui.widget.IntimateExplainView
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.jxenternet.honeylove.R
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

class IntimateChatDialog : BaseDialog() {
    /**
     * Only read once, to format the title text in onViewCreated.
     */
    private var intimacy: Long = 0
    /**
     * Readable from outside but set only through withUids; it is the target user passed to
     * missYouClick.
     */
    var otherUid: Long = 0
        private set

    companion object

    /**
     * Returns this so it can be chained. Call it before the dialog is shown, because onViewCreated
     * reads intimacy and the click handlers read otherUid.
     */
    fun withUids(intimacy: Long, otherUid: Long): IntimateChatDialog {
        this.intimacy = intimacy
        this.otherUid = otherUid
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate because the style must be set before the dialog is created: no title,
        // and a theme without background or animation.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_NoBackground_NoAnim)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_intimate_chat, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog's window exists by then; the dialog spans the screen
        // width and wraps its height.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // Scoped to the activity, so it shares state with the hosting chat screen; uid(),
        // userLiveData, runFlippedChat, sendInvite and fetchFlippedChatConfig all come from it.
        val vm = ViewModelProviders.of(requireActivity()).get(ChatBusinessViewModel::class.java)
        view.findViewById<TextView>(R.id.tv_invite_title).text = getString(R.string.inviting_you_into_intimate, NumberFormatter.format(intimacy))

        val chatView = IntimateChatView(requireActivity())

        val explainView = IntimateExplainView(requireActivity())
        // Gender 0 counts as female; if the service or user info is null, the comparison is false
        // and the user is treated as not female.
        val isFemale = 0 == Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender

        // Tab order must match the view order in the adapter below: the explanation page first,
        // the chat page second.
        val pageList = listOf(
            TabPageAdapter.TabInfo(
                title = "福利&特权",
                indicatorStart = Color.parseColor("#FF7171"),
                indicatorEnd = Color.parseColor("#DCA0A0"),
                tag = "explainTab"
            ),
            TabPageAdapter.TabInfo(
                title = "开通亲密聊",
                indicatorStart = Color.parseColor("#FF7171"),
                indicatorEnd = Color.parseColor("#DCA0A0"),
                tag = "explainTab"
            )
        )


        val adapter = ViewPagerRecyclerViewAdapter(
            listOf(explainView, chatView)
        )
        view.findViewById<ViewPager>(R.id.viewPager)?.adapter = adapter
        // The limit equals the page count (2), which keeps both pages alive so chatView keeps the
        // data given to it later.
        view.findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = pageList.size

        view.findViewById<TransformerTabLayout>(R.id.tabLayout).bindViewPagerAndTransformer(
            view.findViewById(R.id.viewPager),
            pageList,
            null
        )


        //先切到第二页再回到第一页
        view.findViewById<TransformerTabLayout>(R.id.tabLayout).post {
            // Runs in a post, after the layout pass, so the pager and tab layout are attached when
            // the page changes; the pager ends on page 0.
            var curPos = 1
            view.findViewById<ViewPager>(R.id.viewPager).currentItem = curPos
            curPos = 0
            view.findViewById<ViewPager>(R.id.viewPager).currentItem = curPos
        }


        // If config is null or the fragment is detached, nothing is filled in, and chatView never
        // receives data or an action callback.
        ChatRepository.queryFlippedRemindInfo(vm.uid()) { config ->
            if (null != config && isAdded) {
                val intimateConfig = AppConfigV2.getConfig(AppConfigKey.INTIMACY, IntimateConfig::class.java)
                if (intimateConfig != null) {
                    // For a non-female user with validTime > 0, "[diamond]" in priceTitle is
                    // replaced, so a priceTitle of "50[diamond]" shows "加时需要50钻"; in every other
                    // case the configured intimacyContent is shown.
                    view.findViewById<TextView>(R.id.tv_invite_content).text =
                        if (config.validTime > 0 && !isFemale) {
                            "加时需要" + config.priceTitle.replace("[diamond]", "钻")
                        } else {
                            intimateConfig.intimacyContent
                        }
                    view.findViewById<TextView>(R.id.tv_help_tips_invite).text = intimateConfig.missYouHelpTips
                    // Toggles the help tip between VISIBLE and GONE on each tap.
                    view.findViewById<ImageView>(R.id.iv_help_invite).setOnClickListener {
                        val tips = view.findViewById<TextView>(R.id.tv_help_tips_invite)
                        if (tips.visibility == View.VISIBLE) {
                            tips.visibility = View.GONE
                        } else {
                            tips.visibility = View.VISIBLE
                        }
                    }
                    view.findViewById<TextView>(R.id.tv_miss_you_invite).setOnClickListener {
                        // The toast is shown even after detach; the tip view is hidden only while
                        // the fragment is still added.
                        ChatRepository.missYouClick(otherUid) { msg ->
                            ToastUtil.show(msg)
                            if (isAdded) {
                                view.findViewById<TextView>(R.id.tv_help_tips_invite).visibility = View.GONE
                            }
                        }
                    }
                    //帮助提示只自动展示一次
                    if (!tv.athena.util.pref.CommonPref.instance()!!.getBoolean("isMissYouHelpTipsShown", false)) {
                        // The flag is written before the tip is shown, so the tip appears
                        // automatically only in the first dialog whose config has loaded.
                        tv.athena.util.pref.CommonPref.instance()!!.putBoolean("isMissYouHelpTipsShown", true)
                        view.findViewById<TextView>(R.id.tv_help_tips_invite).visibility = View.VISIBLE
                    }
                }
                // Falls back to an empty avatar URL when the user data has no value yet; the
                // lambda runs when the chat view's action is triggered.
                chatView.updateData(isFemale, config, mRightImageUrl = vm.userLiveData().value?.avatarUrl ?: "") {
                    // Four cases: a positive validTime for a female user only dismisses, and for
                    // others runs the flipped chat with label "3". Otherwise a female user sends
                    // an invite, and others run the flipped chat with label "1".
                    if (config.validTime > 0) {
                        if (isFemale) {
                            dismiss()
                        } else {
                            vm.runFlippedChat {
                                Axis.getService(IHiido::class.java)
                                    ?.sendEvent("30700", "0003", "3", (it + 1).toString())
                                if (!isAdded) {
                                    KLog.i(
                                        getTagName(),
                                        "is destroy openFlippedChat"
                                    )

                                    return@runFlippedChat
                                }
                                // Result 0 shows a success toast and dismisses; result 1 fetches
                                // the config and opens the pay dialog; any other result just
                                // dismisses.
                                if (it == 0) {
                                    ToastUtil.show("开通成功")
                                }
                                if (it == 1) {
                                    vm.fetchFlippedChatConfig {
                                        if (!isAdded) {
                                            return@fetchFlippedChatConfig
                                        }
                                        it?.let {
                                            // isFirst is the negation of isNotFirstOpen; the
                                            // dialog is dismissed whether or not the config came
                                            // back.
                                            showFlippedPayDialog(!it.isNotFirstOpen)
                                        }
                                        dismiss()
                                    }
                                } else {
                                    dismiss()
                                }
                            }
                        }
                    } else {
                        if (isFemale) {
                            //邀请
                            vm.sendInvite {
                                Axis.getService(IHiido::class.java)
                                    ?.sendEvent("30700", "0002", "2", ((it?.code ?: 1) + 1).toString())
                                if (!isAdded) {
                                    KLog.i(
                                        getTagName(),
                                        "is destroy sendInviteImMsg"
                                    )

                                    return@sendInvite
                                }
                                dismiss()
                            }
                        } else {
                            //开通翻转
                            vm.runFlippedChat {
                                Axis.getService(IHiido::class.java)
                                    ?.sendEvent("30700", "0003", "1", (it + 1).toString())
                                if (!isAdded) {
                                    KLog.i(
                                        getTagName(),
                                        "is destroy openFlippedChat"
                                    )

                                    return@runFlippedChat
                                }
                                // Same handling as the renewal branch, but with no success toast
                                // for result 0.
                                if (it == 1) {
                                    vm.fetchFlippedChatConfig {
                                        if (!isAdded) {
                                            return@fetchFlippedChatConfig
                                        }
                                        it?.let {
                                            showFlippedPayDialog(!it.isNotFirstOpen)
                                        }
                                        dismiss()
                                    }
                                } else {
                                    dismiss()
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    override fun getTagName(): String {
        return "IntimateChatDialog"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Reached only after an isAdded check, since requireActivity throws when the fragment is
     * detached; if the pay UI service is missing, no dialog is shown.
     */
    private fun showFlippedPayDialog(isFirst: Boolean) {
        Axis.getService(IPayUIService::class.java)
            ?.showFlippedChatPayDialog(requireActivity(), isFirst)
    }
}
