/*
 * Shows an incoming audio or video chat invitation and lets the user refuse or accept it. Create
 * it through newInstance so that inviteUserInfo and chatType are set before the view reads them.
 * When the view is created, the inviter's profile is fetched asynchronously, and the fields and
 * both buttons are bound only after it arrives. Refusing notifies the video chat service, clears
 * its stored invite and sends a conclusion IM message to the inviter, while accepting posts a
 * VCInviteDialogEvent. Between onCreateView and onDestroyView the dialog is subscribed to Sly, so
 * a matching cancel event can close it.
 */
package com.dorvarex.girgir.video.videochat.view

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.nano.GirgirVip
import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.blinddate.IVideoChatService
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.commonresource.widget.IdentifyFlagView
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.ResUtil as ResourceUtils
import com.dorvarex.girgir.framework.util.ToastUtil as ToastUtils
import com.dorvarex.girgir.framework.util.getAge
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.widget.clickWithFilter
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.event.VCInviteDialogEvent
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.video.videochat.event.VCCancelInviteEvent
import com.jxenternet.honeylove.R
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.spf.proto.nano.SpfImcustom
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

class VCInviteDialog : BaseDialog() {
    companion object Factory {
        /**
         * The only path that fills the lateinit fields; a dialog built with the bare constructor
         * throws on first access to inviteUserInfo or chatType.
         */
        fun newInstance(inviteUserInfo: LpfLiveinterconnect.LiveInterconnectInfo, chatType: ChatType): VCInviteDialog {
            return VCInviteDialog().apply {
                storeInviteInfo(inviteUserInfo, chatType)
            }
        }
    }

    private lateinit var inviteUserInfo: LpfLiveinterconnect.LiveInterconnectInfo
    private lateinit var chatType: ChatType
    private fun storeInviteInfo(info: LpfLiveinterconnect.LiveInterconnectInfo, type: ChatType) {
        this@VCInviteDialog.inviteUserInfo = info
        this@VCInviteDialog.chatType = type
    }



    override fun getTagName() = "VCInviteDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back press and outside touches cannot close it unless the inviter lookup fails, so
        // otherwise it ends only through refuse, accept or a cancel event.
        this.isCancelable = false
        // Runs in onCreate so the style is in place before the dialog window is built.
        setStyle(STYLE_NORMAL, R.style.CommonDarkBgTransDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super<BaseDialog>.onCreateView(inflater, container, savedInstanceState)
        // Subscription is paired with the unsubscribe in onDestroyView, so cancel events reach the
        // dialog only while its view exists.
        Sly.subscribe(this)
        return inflater.inflate(R.layout.dialog_video_chat_invite, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Sly.unSubscribe(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadInviterInfo()
        reportShown()
    }

    private fun reportShown() {
        Axis.getService(IHiido::class.java)?.sendEvent("20604", "0006", "")
    }

    private fun loadInviterInfo() {
        Axis.getService(IUserService::class.java)?.run {
            // Looks up the inviter by the uid carried in the invite. The result may arrive after
            // the dialog has closed, hence the isAdded checks.
            getUserInfoWithCache(inviteUserInfo.user.uid, object : IDataCallback<GirgirUser.UserInfo> {
                override fun onDataLoaded(result: GirgirUser.UserInfo) {
                    // Guards the requireView() calls in bindUserInfo, which would throw once the
                    // view is gone.
                    if (isAdded) {
                        bindUserInfo(result)
                    }
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    // Without user info the refuse and accept handlers are never attached, so the
                    // dialog is made closable instead.
                    if (isAdded) {
                        isCancelable = true
                    }
                }
            })
        }
    }

    private fun bindUserInfo(info: GirgirUser.UserInfo) {
        GlideUtils.loadImage(requireView().findViewById<CircleImageView>(R.id.iv_head), info.avatarUrl)
        (requireView().findViewById<TextView>(R.id.tv_nickname)).text = info.remarkName
        info.updateSexAndAge()
        updateIdentifyFlag(info.identificationStatus)
        info.vipLevelInfo.showVipBadge()
        updateTips()
        requireView().findViewById<TextView>(R.id.tv_refuse).clickWithFilter {
            // Yields null when the fragment has no context, and false when there is no active
            // network. The click proceeds only if isTrue() accepts this value; otherwise a toast
            // is shown and the dialog stays open.
            val isNetworkAvailable = context?.let {
                val activeNetworkInfo: NetworkInfo? = (it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
                activeNetworkInfo?.isConnectedOrConnecting ?: false
            }
            if(!isNetworkAvailable.isTrue()) {
                ToastUtils.showToast(R.string.error_network_tips)
                return@clickWithFilter
            }

            // The refusal is sent before the stored invite info is cleared, and both calls are
            // skipped if no IVideoChatService is registered.
            Axis.getService(IVideoChatService::class.java)?.refuseInvite(this@VCInviteDialog.inviteUserInfo, this@VCInviteDialog.chatType.value)
            Axis.getService(IVideoChatService::class.java)?.clearInviteInfo()
            val conclusionMsg = (SpfImcustom.MediaChatConclusionMsg()).apply {
                conclusionTypeType = 2
                text = getString(R.string.se_inviteOtherBusy)
                // A chatType value of 4 is mapped to 0, and any other value to 1. For example,
                // value 4 gives 0 and value 2 gives 1.
                mediaChatType = if (this@VCInviteDialog.chatType.value == 4) 0 else 1
            }
            // Addressed to the uid from the loaded profile, not the uid inside the invite.
            Axis.getService(IIMChatService::class.java)?.sendVideoChatMsg(
                info.uid,
                conclusionMsg)
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.tv_accept).clickWithFilter {
            // Same network check as refuse. Without a network, nothing is sent and the dialog
            // remains.
            val isNetworkAvailable = context?.let {
                val activeNetworkInfo: NetworkInfo? = (it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
                activeNetworkInfo?.isConnectedOrConnecting ?: false
            }
            if(!isNetworkAvailable.isTrue()) {
                ToastUtils.showToast(R.string.error_network_tips)
                return@clickWithFilter
            }

            dismiss()
            // Carries the inviter uid, the invite's sid, an accept flag of true and the raw
            // chatType value for whoever handles acceptance.
            Sly.sendMessage(
                VCInviteDialogEvent(
                    inviteUserInfo.user.uid,
                    inviteUserInfo.sid,
                    true,
                    this@VCInviteDialog.chatType.value
                )
            )
        }
    }

    private fun updateTips() {
        // Only ChatType.VIDEO gets the video tip; every other type shows the audio tip.
        if(chatType == ChatType.VIDEO) {
            requireView().findViewById<TextView>(R.id.tv_tips)?.text = ResourceUtils.getString(R.string.realize_chat_invite_tip_video)
        } else {
            requireView().findViewById<TextView>(R.id.tv_tips)?.text = ResourceUtils.getString(R.string.realize_chat_invite_tip_audio)
        }
    }

    private fun GirgirVip.VipLevelInfo?.showVipBadge() {
        // The badge depends only on whether VIP info exists, not on its level.
        requireView().findViewById<ImageView>(R.id.user_vip).visibility = if (this != null) View.VISIBLE else View.GONE
    }

    private fun updateIdentifyFlag(accountStatus: Int) {
        // Only status 1 counts as authenticated, and the same flag is passed for both arguments.
        val isAuthenticated = accountStatus == 1
        requireView().findViewById<IdentifyFlagView>(R.id.iv_identify_flag).updateData(isAuthenticated, isAuthenticated)
    }

    private fun GirgirUser.UserInfo.updateSexAndAge() {
        (requireView().findViewById<TextView>(R.id.tv_sex_and_age)).text = getAge(birthday).toString()
        // Defaults to the secret drawables; gender 0 switches to the female set, 1 to the male
        // set, and any other value keeps the defaults.
        var ageBgId: Int = R.drawable.shape_age_bg_secret
        var genderImageId: Int = R.drawable.icon_male_secret
        when (this.gender) {
            0 -> {
                ageBgId = R.drawable.shape_age_bg_woman
                genderImageId = R.drawable.icon_female
            }
            1 -> {
                ageBgId = R.drawable.shape_age_bg
                genderImageId = R.drawable.icon_male
            }
        }
        requireView().findViewById<TextView>(R.id.tv_sex_and_age).setCompoundDrawablesRelativeWithIntrinsicBounds(genderImageId, 0, 0, 0)
        requireView().findViewById<TextView>(R.id.tv_sex_and_age).setBackgroundResource(ageBgId)
    }

    @MessageBinding()
    fun cancelInviteEvent(event: VCCancelInviteEvent) {
        // Both conditions must hold, so a cancel from a different inviter, or an event with
        // isCancelInvite false, leaves the dialog open.
        if (event.isCancelInvite && event.inviteUid == inviteUserInfo.user.uid) {
            dismiss()
        }
    }
}
