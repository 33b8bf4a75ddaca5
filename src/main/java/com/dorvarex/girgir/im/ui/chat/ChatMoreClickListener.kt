/*
 * Builds and shows a bottom menu of chat actions each time the attached view is clicked. Every
 * click reads fresh state from the fragment's view model, such as pinned, invisible, blocked and
 * the user's gender, and picks items and labels from it. Each item hands its work back to
 * ChatFragment, its view model, or a service fetched through Axis. The pin and invisible items
 * appear only when the remote VIP privilege switch turns them on.
 */
package com.dorvarex.girgir.im.ui.chat

import android.view.View
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.widget.dialog.ButtonItem
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.im.config.VipPrivilegeSwitch
import com.dorvarex.girgir.im.impl.InvisibleManager
import com.dorvarex.girgir.im.ui.dialog.SeniorVipTipsDialog
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserVipLevel
import com.dorvarex.girgir.vip.VipUtil
import com.jxenternet.honeylove.R
import tv.athena.core.axis.Axis

class ChatMoreClickListener(
    private val fragment: ChatFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        // isTop is compared with 1, so a missing view model, session or value counts as not
        // pinned.
        val top = fragment.viewModel?.sessionLiveData()?.value?.session?.isTop == 1
        // Falls back to uid 0 when the view model is absent. The result is captured now and passed
        // to toggleInvisible later, so the handler acts on the state the menu showed.
        val invisible = InvisibleManager.isInvisible(fragment.viewModel?.uid() ?: 0L)

        val dialogBuilder = CommonBottomDialog.Builder(fragment.context)

        // Config is read with safe calls, so a missing config or a false switch leaves the pin
        // item out of the menu.
        if (AppConfigV2.getConfig(AppConfigKey.VIP_PRIVILEGE_SWITCH, VipPrivilegeSwitch::class.java)?.msgTopSwitch == true) {
            dialogBuilder.addItem(ButtonItem(
                fragment.getString(if (top) R.string.remove_top else R.string.p2p_chat_top),
                object : ButtonItem.OnClickListener {
                    override fun onClick() {
                        // Pinning needs a senior VIP; unpinning is always allowed
                        if (top || VipUtil.checkVipLevel(UserVipLevel.SENIOR)) {
                            // Receives the pinned state captured when the menu opened, not a value
                            // read again at click time.
                            fragment.toggleTop(top)
                        } else {
                            SeniorVipTipsDialog().show(fragment.requireActivity())
                        }
                    }
                }
            ))
        }

        // The same switch config is read again, this time gating the invisible item.
        if (AppConfigV2.getConfig(AppConfigKey.VIP_PRIVILEGE_SWITCH, VipPrivilegeSwitch::class.java)?.invisibleSwitch == true) {
            dialogBuilder.addItem(ButtonItem(
                fragment.getString(if (invisible) R.string.remove_invisible else R.string.p2p_chat_invisible),
                object : ButtonItem.OnClickListener {
                    override fun onClick() {
                        fragment.toggleInvisible(invisible)
                    }
                }
            ))
        }

        dialogBuilder.addItem(ButtonItem(
            fragment.getString(R.string.remark_on_chat_box),
            object : ButtonItem.OnClickListener {
                override fun onClick() {
                    fragment.viewModel?.userLiveData()?.value?.let {
                        Axis.getService(IUserService::class.java)?.showNicknameRemarkDialog(fragment.requireContext(), it.uid, "1")
                    }
                }
            }
        ))

        // The guard invitation is offered only when userInfo is present and its gender is 0. Here
        // run only scopes the addItem call.
        fragment.viewModel?.userInfo()?.takeIf { it.gender == 0 }?.run {
            dialogBuilder.addItem(ButtonItem(
                fragment.getString(R.string.invite_guard),
                ButtonItem.OnClickListener(InitGuardAction(fragment))
            ))
        }

        // The label follows isBlocked at open time. Unlike the pin and invisible items, the click
        // passes no captured state to toggleBlock.
        dialogBuilder.addItem(ButtonItem(
            fragment.getString(
                if (fragment.viewModel?.isBlocked() == true) {
                    R.string.p2p_chat_remove_blacklist
                } else {
                    R.string.p2p_chat_add_blacklist
                }
            ),
            object : ButtonItem.OnClickListener {
                override fun onClick() {
                    fragment.viewModel?.toggleBlock(fragment.requireContext())
                }
            }
        ))

        dialogBuilder.addItem(ButtonItem(
            fragment.getString(R.string.clear_chat_history),
            object : ButtonItem.OnClickListener {
                override fun onClick() {
                    fragment.clearChatHistory()
                }
            }
        ))

        dialogBuilder.addItem(ButtonItem(
            fragment.getString(R.string.p2p_chat_report),
            object : ButtonItem.OnClickListener {
                override fun onClick() {
                    // Nothing happens if the feedback service is not registered, because
                    // getService is called through a safe call.
                    Axis.getService(IFeedbackLogService::class.java)?.toFeedback(fragment.requireActivity(), 0)
                }
            }
        ))


        // The dialog is rebuilt on every click, so no items carry over from an earlier menu.
        dialogBuilder.build().show()
    }
}
