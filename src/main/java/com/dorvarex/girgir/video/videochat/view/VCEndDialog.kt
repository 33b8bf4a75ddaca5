/*
 * Shows the end-of-call summary dialog. It loads the finished call's data from LiveDataRepository
 * and fills in the income label, currency icon, amount and duration, and for calls it also sends a
 * duration message into the chat. The call id and type are set through newInstance and carried
 * across recreation by the saved state bundle. Every outcome of the data request ends with
 * VideoChatManager leaving the current room: success while the dialog is added, success after it
 * has been removed, and failure.
 */
package com.dorvarex.girgir.video.videochat.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.TypefaceUtils as FontUtils
import com.dorvarex.girgir.framework.util.ResUtil as ResourceUtils
import com.dorvarex.girgir.framework.util.dpToPx
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.setOnClick
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import com.dorvarex.girgir.video.videochat.repository.LiveDataRepository
import com.jxenternet.honeylove.R
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone

/**
 * 视频结束dialog
 */
class VCEndDialog : BaseDialog() {

    /**
     * Set only by newInstance or restored from saved state. The defaults 0 and 4 remain if neither
     * happens.
     */
    private var callId: Long = 0L
    private var callType: Int = 4

    override fun getTagName(): String {
        return "VCEndDialog"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores only when a saved bundle exists, and uses the current field values as fallbacks
        // for missing keys.
        savedInstanceState?.let {
            callId = it.getLong("call_id", callId)
            callType = it.getInt("call_type", callType)
        }
        setStyle(STYLE_NORMAL, R.style.GKDialog)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("call_id", callId)
        outState.putInt("call_type", callType)
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            window?.apply {
                // Fixes the dialog window at 280 by 203 dp each time it starts, once the dialog
                // has a window.
                setLayout(
                    280.dpToPx(),
                    203.dpToPx()
                )
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_end_chat_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_duration)?.typeface = FontUtils.getTypeface("DINCond-Black.otf")
        view.findViewById<TextView>(R.id.tv_income)?.typeface = FontUtils.getTypeface("DINCond-Black.otf")
        initView()
    }

    private fun initView() {
        fetchLiveData()
        view?.findViewById<TextView>(R.id.tv_sure)?.apply {
            setOnClick {
                dismiss()
            }
        }
    }

    private fun fetchLiveData() {
        LiveDataRepository.getLiveData(
            callId,
            callType,
            callType,
            object : IDataCallback<LpfExtbzPayphone.GetLiveDataResp> {
                override fun onDataLoaded(data: LpfExtbzPayphone.GetLiveDataResp) {
                    // When the dialog is no longer added its views may be gone, so binding is
                    // skipped, but the room is still left.
                    if (!isAdded) {
                        VideoChatManager.getInstance().leaveCurrentRoom()
                        return
                    }
                    bindLiveData(data)
                    // Must run after bindLiveData, because the message text is read back from
                    // tv_duration, which binding fills in.
                    sendDurationMessage()
                    VideoChatManager.getInstance().leaveCurrentRoom()

                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    VideoChatManager.getInstance().leaveCurrentRoom()
                }

            })
    }

    private fun sendDurationMessage() {
        // Only calls send the message. The video or voice wording is chosen from the chat params.
        if (!VideoChatManager.getInstance().getChatParams().isCall()) {
            return
        }
        val type = VideoChatManager.getInstance().getChatParams().isVideoType()
        val desc = if (type) {
            String.format(ResourceUtils.getString(R.string.tip_stranger_end_chat_video), view?.findViewById<TextView>(R.id.tv_duration)?.text)
        } else {
            String.format(ResourceUtils.getString(R.string.tip_stranger_end_chat_voice), view?.findViewById<TextView>(R.id.tv_duration)?.text)
        }
        VideoChatManager.getInstance().sendMessage(0, desc)
    }


    private fun bindLiveData(resp: LpfExtbzPayphone.GetLiveDataResp) {
        view?.findViewById<TextView>(R.id.tv_income_tips)?.apply {
            resp.type.let {
                // Type 1 gets the video earnings label, and any other value gets the voice label.
                text = if (it == 1) {
                    this@VCEndDialog.context?.getString(R.string.earn_video)
                } else {
                    this@VCEndDialog.context?.getString(R.string.earn_voice)
                }
            }
        }

        updateMoneyIcon(resp.currencyType)

        view?.findViewById<TextView>(R.id.tv_income)?.apply {
            text = resp.amount.toString()
        }

        showDuration(resp.liveDuration.toInt())
    }

    private fun updateMoneyIcon(type: Int) {
        // Code 76 shows the point icon and 77 shows the bean icon. Any other code hides the icon.
        when (type) {
            76 -> {
                view?.findViewById<ImageView>(R.id.iv_money_type)?.setImageResource(R.drawable.icon_point)
            }
            77 -> {
                view?.findViewById<ImageView>(R.id.iv_money_type)?.setImageResource(R.drawable.icon_bean)
            }
            else -> {
                view?.findViewById<ImageView>(R.id.iv_money_type)?.visibility = View.GONE
            }
        }


    }

    /**
     * Minutes and seconds are zero-padded to two digits: 65 seconds gives 01:05. For 3725 seconds
     * the steps give sec 5, min 62, hour 1 and showMin 2, so the result is 1:02:05. Hours appear
     * only when nonzero and are not padded.
     */
    private fun showDuration(second: Int) {
        val sec = second % 60
        val min = second / 60
        val hour = min / 60
        val showMin = min - hour * 60
        val showHour = if (hour > 0) "$hour:" else ""
        val showMinString = if (showMin < 10) "0$showMin:" else "$showMin:"
        val showSecondString = if (sec < 10) "0$sec" else "$sec"
        val showString = "$showHour$showMinString$showSecondString"
        view?.findViewById<TextView>(R.id.tv_duration)?.text = showString
    }

    private fun setCallInfo(id: Long, type: Int) {
        callId = id
        callType = type
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores the call info in the instance fields rather than in fragment arguments, so
         * onSaveInstanceState is what carries it across recreation.
         */
        fun newInstance(id: Long, type: Int): VCEndDialog {
            val dialog = VCEndDialog()
            dialog.setCallInfo(id, type)
            return dialog
        }
    }
}
