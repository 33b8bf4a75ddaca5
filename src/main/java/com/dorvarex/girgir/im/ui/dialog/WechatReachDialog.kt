/*
 * Full-width dialog that tells the user whether the other side's WeChat ID is unlocked. It decides
 * this from how far a recorded value falls short of the configured unlock value. show() sets the
 * value and ID on a new instance, and onViewCreated reads them with the privilege config to fill
 * the title, tips, content and button. When unlocked, confirm copies the ID to the clipboard and
 * closes; otherwise the ID is masked and confirm just closes. Without a config, no texts or click
 * handlers are set.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.ToastUtil as ToastUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.im.config.PrivilegeUnblockConfig
import com.jxenternet.honeylove.R

import tv.athena.klog.api.KLog

/**
 * @Description 微信号弹框
 */
class WechatReachDialog : BaseDialog() {

    companion object {
        /** Shows the dialog for [wechatId], with the [recordedWechatValue] reached so far. */
        fun show(context: Context, recordedWechatValue: Long, wechatId: String) {
            // Fields are assigned before show() so they are already in place when onViewCreated
            // runs.
            WechatReachDialog().apply {
                this.recordedWechatValue = recordedWechatValue
                this.wechatId = wechatId
            }.show(context)
        }
    }

    private var recordedWechatValue: Long = 0L

    /**
     * 需要解锁的微信号
     */
    var wechatId: String = ""
        /**
         * Only show() assigns this, through the apply block.
         */
        private set

    override fun getTagName() = "WechatDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_wechat_reach, container, false)
    }

    /**
     * Runs after the dialog window exists, so the width can be set to match the screen. The dialog
     * can be cancelled with back or a tap outside it.
     */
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
        val privilegeConfig = AppConfigV2.getConfig(AppConfigKey.PRIVILEGE_UNLOCK_CONFIG, PrivilegeUnblockConfig::class.java)
        privilegeConfig?.let {
            KLog.i("WechatDialog", "PrivilegeUnblockConfig $it")
            // Example: unblockWechatValue 100 with recorded 120 gives -20, which takes the
            // unlocked branch. A recorded value of 40 gives 60, and the locked title shows that
            // shortfall.
            val lackDiamond = it.unblockWechatValue - recordedWechatValue
            if (lackDiamond <= 0) {
                //已达到解锁标准
                requireView().findViewById<TextView>(R.id.tv_title).text = getString(
                        R.string.wrc_wechat_reply_unblocked_title, it.unblockWechatValue)
                requireView().findViewById<TextView>(R.id.tv_tips).text = "已成功解锁了对方微信，快去添加吧😊"
                requireView().findViewById<TextView>(R.id.tv_content).text = getString(R.string.wrc_wechat_got_content, wechatId)
                requireView().findViewById<TextView>(R.id.tv_confirm).text = getString(R.string.wrc_wechat_got_confirm)
                requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                    //复制微信号并关闭弹框
                    (requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)?.let { cmb ->
                        cmb.setPrimaryClip(ClipData.newPlainText("Message", wechatId))
                        ToastUtils.showToast(R.string.wrc_wechat_got_copy_notice)
                    }
                    dismissAllowingStateLoss()
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_title).text = getString(
                        R.string.wrc_wechat_reply_locked_title, lackDiamond)
                requireView().findViewById<TextView>(R.id.tv_tips).text = "加油！马上就能要到ta的微信啦～"
                // The real ID is replaced with asterisks until the threshold is met.
                requireView().findViewById<TextView>(R.id.tv_content).text = getString(R.string.wrc_wechat_got_content,"**********")
                requireView().findViewById<TextView>(R.id.tv_confirm).text = getString(R.string.wrc_wechat_reply_locked_confirm)
                requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                    //关闭弹框
                    dismissAllowingStateLoss()
                }
            }
            // The close icon is wired only when the config loaded, because it sits inside the let
            // block.
            requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismissAllowingStateLoss()}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
