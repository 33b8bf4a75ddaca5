/*
 * Shows an end-of-chat dialog whose text and buttons depend on the current user's gender field.
 * chatUid and isSender come from setArgs and are written to the saved state, so a recreated dialog
 * keeps them. When gender is 1, the user can charge through IPayUIService or cancel; otherwise
 * only one button is wired. Each button path that leaves opens an IM chat with chatUid, dismisses,
 * and finishes the host when it is a VideoChatActivity. A failed payment only dismisses.
 */
package com.dorvarex.girgir.video.videochat.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.dorvarex.girgir.framework.util.AppContextHolder as ActivityUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.video.videochat.VideoChatActivity
import com.jxenternet.honeylove.R
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback

class VideoChatEndByDiamondDialog : BaseDialog() {

    private val tagName: String = "VideoChatEndByDiamondDialog"
    var chatUid: Long = 0L
        private set
    var isSender: Boolean = true
        private set

    override fun getTagName(): String = tagName
    /**
     * Returns the same instance so it can be chained after construction; the values set here are
     * saved in onSaveInstanceState.
     */
    fun setArgs(userId: Long, isSender: Boolean): VideoChatEndByDiamondDialog = this.apply {
        chatUid = userId
        this.isSender = isSender
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the values after recreation; a missing key keeps the current field value as the
        // default.
        savedInstanceState?.let {
            chatUid = it.getLong("chat_uid", chatUid)
            isSender = it.getBoolean("is_sender", isSender)
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("chat_uid", chatUid)
        outState.putBoolean("is_sender", isSender)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_video_chat_end_by_diamond, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    /**
     * If the user service or the current user info is null, no text or click handler is set and
     * the layout's defaults stay.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv.athena.core.axis.Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.apply {
            if (gender == 1) {
                view.findViewById<TextView>(R.id.tv_title).setText(R.string.video_chat_be_cancel_by_me_day_end_without_diamond)
                view.findViewById<TextView>(R.id.tv_cancel).setText(R.string.video_chat_charge_dialog_cancel)
                view.findViewById<TextView>(R.id.tv_operate).setText(R.string.video_chat_charge_operate)
                view.findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_operate).setOnClickListener {
                    // The start and status callbacks are ignored; only the final success or
                    // failure changes this dialog.
                    tv.athena.core.axis.Axis.getService(IPayUIService::class.java)?.showChargeDialog(ActivityUtils.getCurrentActivity(), object:
                        IPayCallback<String> {
                        override fun onPayStart() {}
                        override fun onPayStatus(payStatusBean: PurchaseStatus?, payCallBackBean: PayCallBackBean?) {}

                        override fun onSuccess(s: String?, payCallBackBean: PayCallBackBean?) {
                            // The event is sent even when the dialog is gone; its last argument is
                            // chosen by isSender.
                            tv.athena.core.axis.Axis.getService(IHiido::class.java)?.sendEvent("21803", "0001", if (isSender) "10" else "9")
                            // The payment result can come back after this fragment was detached,
                            // where requireContext and requireActivity would throw, so navigation
                            // only runs while it is still added.
                            if(isAdded) {
                                tv.athena.core.axis.Axis.getService(IIMChatService::class.java)?.toChat(requireContext(), chatUid , ChatFrom.VIDEO_CHAT)
                                // dismissAllowingStateLoss is used because the callback may run
                                // after the host saved its state, where a plain dismiss would
                                // throw.
                                dismissAllowingStateLoss()
                                if (requireActivity() is VideoChatActivity) {
                                    requireActivity().finish()
                                }
                            }
                        }

                        override fun onFail(retCode: Int, retMsg: String?, payCallBackBean: PayCallBackBean?) {
                            if (isAdded) {
                                dismissAllowingStateLoss()
                            }
                        }
                    })
                }
                // Cancel skips payment but leaves the same way as a successful charge: it opens
                // the chat with chatUid, closes the dialog and finishes a VideoChatActivity host.
                view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                    tv.athena.core.axis.Axis.getService(IIMChatService::class.java)?.toChat(requireContext(), chatUid , ChatFrom.VIDEO_CHAT)
                    dismissAllowingStateLoss()
                    if (requireActivity() is VideoChatActivity) {
                        requireActivity().finish()
                    }
                }
            } else {
                // Here tv_cancel keeps its layout visibility and gets no handler, and tv_tips is
                // made visible instead.
                view.findViewById<TextView>(R.id.tv_title).setText(R.string.video_chat_be_cancel_by_other_day_end_without_diamond)
                view.findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_operate).setText(R.string.video_chat_check_it)
                view.findViewById<TextView>(R.id.tv_operate).setOnClickListener {
                    tv.athena.core.axis.Axis.getService(IIMChatService::class.java)?.toChat(requireContext(), chatUid , ChatFrom.VIDEO_CHAT)
                    dismissAllowingStateLoss()
                    if (requireActivity() is VideoChatActivity) {
                        requireActivity().finish()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
