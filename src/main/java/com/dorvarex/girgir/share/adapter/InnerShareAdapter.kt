/*
 * Binds AppShareData rows into a list showing avatar, nickname, intimacy and an invite button. A
 * full bind goes through bindData, while a partial refresh carries a RefreshType payload and
 * bindPayloads redraws only the invite button. The item's pressed flag is the state both paths
 * read. A click on invite sets that flag, posts an INVITE payload refresh for the row, then asks
 * the Callback to send the message. The result picks the toast and the report event. Until
 * setCallback is called, clicks still mark the row as sent, but no message goes out.
 */
package com.dorvarex.girgir.share.adapter

import android.util.Log
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvarex.girgir.commonresource.util.NumberFormatter
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.widget.ClickHelper
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.share.bean.AppShareData
import com.jxenternet.honeylove.R
import tv.athena.core.axis.Axis

class InnerShareAdapter : BaseQuickAdapter<AppShareData, BaseViewHolder>(R.layout.liveapi_item_inner_share) {

    /**
     * Supplied by the host. getReportPosition fills the last field of the report event, and the
     * Boolean passed to sendInviteMsg's callback picks the success or failure branch.
     */
    interface Callback {
        fun getReportPosition(): Int
        fun sendInviteMsg(uid: Long, callback: ((Boolean) -> Unit)?)
    }

    companion object {
        private const val TAG = "InnerShareAdapter"
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /**
     * Only INVITE has a branch in bindPayloads, so a payload of any other value leaves the row as
     * it was.
     */
    enum class RefreshType {
        INVITE, HEAD_IMAGE, NICKNAME, INTIMACY
    }

    override fun convert(helper: BaseViewHolder, item: AppShareData) {
        bindData(helper, item) // 默认绑定所有数据
    }

    override fun convert(helper: BaseViewHolder, item: AppShareData, payloads: List<Any>) {
        bindPayloads(helper, item, payloads) // 根据类型绑定所需数据
    }

    protected fun bindData(helper: BaseViewHolder, data: AppShareData?) {
        if (data == null) return
        Log.i(TAG, "convert(), empty, position: ${helper.adapterPosition}")
        val nickNameView = helper.getView<TextView>(R.id.tv_nickname)
        val imageView = helper.getView<CircleImageView>(R.id.iv_header)
        val inviteView = helper.getView<TextView>(R.id.tv_invite)
        val intimacacyView = helper.getView<TextView>(R.id.tv_intimacy)

        GlideUtils.loadImage(imageView, data.userInfo.avatarUrl)
        nickNameView.text = data.userInfo.nickName
        intimacacyView.text = data.intimacy.toString()

        // Pressed rows get the grey "sent" style and others the pink invite style; bindPayloads
        // repeats this branch so both bind paths draw the button alike.
        if (data.pressed) {
            inviteView?.setBackgroundResource(R.drawable.bg_share_invite_ash)
            inviteView?.text = ResUtil.getString(R.string.liveapi_sent)
        } else {
            inviteView?.setBackgroundResource(R.drawable.bg_share_invite_pink)
            inviteView?.text = ResUtil.getString(R.string.liveapi_invite)
        }
        // The listener keeps this row's data object and its adapter position as of this bind.
        setInviteClickListener(inviteView, data.userInfo.uid, helper.adapterPosition, data)

        // Example: intimacy 52 shows the formatted count in the intimacy string, while 51 hides
        // the view.
        if (data.intimacy >= 52) {
            intimacacyView.visibility = View.VISIBLE
            intimacacyView.text = String.format(ResUtil.getString(R.string.liveapi_intimacy_num), "" + NumberFormatter.format(data.intimacy))
        } else {
            intimacacyView.visibility = View.GONE
        }
    }

    protected fun bindPayloads(helper: BaseViewHolder, data: AppShareData?, payloads: List<Any>) {
        // An empty payload list returns here, so nothing is redrawn by this call.
        if (data == null || payloads.isEmpty()) return
        // Only the first payload is read; any later payloads in the same batch are ignored.
        val payload = payloads[0]
        when (payload) {
            RefreshType.INVITE -> {
                Log.i(TAG, "convertPayloads(), invite, position: ${helper.adapterPosition}")
                val inviteView = helper.getView<TextView>(R.id.tv_invite)
                if (data.pressed) {
                    inviteView?.setBackgroundResource(R.drawable.bg_share_invite_ash)
                    inviteView?.text = ResUtil.getString(R.string.liveapi_sent)
                } else {
                    inviteView?.setBackgroundResource(R.drawable.bg_share_invite_pink)
                    inviteView?.text = ResUtil.getString(R.string.liveapi_invite)
                }
            }
        }
    }

    private fun setInviteClickListener(inviteView: TextView?, uid: Long, position: Int, data: AppShareData) {
        if (inviteView != null) {
            ClickHelper.setOnClickListener(inviteView) {
                if (data.pressed) {
                    // 已邀请过，提示不要重复发送
                    ToastUtil.show(R.string.liveapi_please_do_not_personal_msg_frequently)
                } else {
                    // The flag is set before notifying so the INVITE redraw shows the sent style,
                    // and it stays set when the send reports false.
                    data.pressed = true
                    notifyItemChanged(position, RefreshType.INVITE)
                    callback?.sendInviteMsg(uid) { result ->
                        if (result) {
                            ToastUtil.show(R.string.liveapi_toast_share_invite_success)
                            // The third field is 1 on success and 2 on failure; the last field
                            // falls back to 1 when no callback is set.
                            Axis.getService(IHiido::class.java)?.sendEvent("40100", "0002","1", "${callback?.getReportPosition() ?: 1}")
                        } else {
                            Axis.getService(IHiido::class.java)?.sendEvent("40100", "0002","2", "${callback?.getReportPosition() ?: 1}")
                        }
                    }
                }
            }
        }
    }
}
