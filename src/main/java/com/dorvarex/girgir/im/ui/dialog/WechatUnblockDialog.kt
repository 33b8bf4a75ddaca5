/*
 * Full-width dialog explaining how the user can unlock the WeChat ID in the chat with targetUid.
 * show() sets the uid and the title choice before showing. onViewCreated logs an analytics event
 * and picks one of two titles. It then fetches the target's profile asynchronously to fill the
 * intimacy subtitle. It also builds the content from the privilege config, setting a 12dp diamond
 * span over the first "[diamond]" marker. The confirm button only closes the dialog, and it is
 * wired only when the config is present.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.dorvarex.girgir.framework.util.ResUtil as DrawableUtils
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.DensityUtils
import com.dorvarex.girgir.framework.util.ResUtil as ResourceUtils
import com.dorvarex.girgir.framework.widget.DrawableSpan
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.config.PrivilegeUnblockConfig
import com.dorvarex.girgir.profile.api.IUserService
import com.jxenternet.honeylove.R

import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

/**
 * @Description 微信解锁Dialog
 */
class WechatUnblockDialog : BaseDialog() {

    companion object {
        /** Shows the dialog for the chat with [targetUid], under the success title when [showSuccessTitle]. */
        fun show(context: Context, targetUid: Long, showSuccessTitle: Boolean) {
            // Fields are assigned before show() so onViewCreated sees them.
            WechatUnblockDialog().apply {
                this.targetUid = targetUid
                this.showSuccessTitle = showSuccessTitle
            }.show(context)
        }
    }

    private var showSuccessTitle = false
    private var targetUid: Long = 0L

    override fun getTagName() = "UnblockWechatDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_wechat_unblock, container, false)
    }

    override fun onStart() {
        super.onStart()
        //设置dialog宽度为屏幕宽度
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sent once per view creation, before any data loads.
        Axis.getService(IHiido::class.java)?.sendEvent("30700", "0005")
        //初始化
        if (showSuccessTitle) {
            requireView().findViewById<TextView>(R.id.tv_title).text = ResourceUtils.getString(R.string.wrc_wechat_unblock_chat_title)
        } else {
            requireView().findViewById<TextView>(R.id.tv_title).text = ResourceUtils.getString(R.string.wrc_wechat_unblock_lack_title)
        }
        //获取亲密度
        Axis.getService(IUserService::class.java)?.fetchProfileCardInfo(targetUid) {
            // The fetch completes later. If the dialog was removed meanwhile, requireView would
            // throw, so the result is dropped.
            if (!isAdded) return@fetchProfileCardInfo
            KLog.i("UnblockWechatDialog", "fetchProfileCardInfo $it")
            // Falls back to 300000 when the profile or its totalIntimacy is null. If the user
            // service is absent, the subtitle keeps its layout text.
            requireView().findViewById<TextView>(R.id.tv_sub_title).text = getString(R.string.wrc_wechat_unblock_lack_sub_title,
                    it?.totalIntimacy ?: 300000L)
        }
        //读取配置
        val privilegeConfig = AppConfigV2.getConfig(AppConfigKey.PRIVILEGE_UNLOCK_CONFIG, PrivilegeUnblockConfig::class.java)
        privilegeConfig?.let {
            KLog.i("UnblockWechatDialog", "PrivilegeUnblockConfig $it")
            val drawable: Drawable = DrawableUtils.getDrawable(R.drawable.ic_privilege_diamond_white)
            // Bounds must be set for the drawable to draw; here they form a 12dp square.
            drawable.setBounds(0, 0, DensityUtils.dp(12), DensityUtils.dp(12))
            val intimacyStr = it.unblockWechatContent
            val intimacy = intimacyStr as CharSequence
            val builder = SpannableStringBuilder(intimacy)
            // 配置文本中没有钻石标记时不设置图标
            val diamondIndex = intimacy.indexOf("[diamond]", 0, false)
            if (diamondIndex >= 0) {
                builder.setSpan(DrawableSpan(drawable), diamondIndex, diamondIndex + "[diamond]".length, 1)
            }
            requireView().findViewById<TextView>(R.id.tv_content).text = builder
            // Confirm only dismisses; there is no clipboard action here.
            requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
