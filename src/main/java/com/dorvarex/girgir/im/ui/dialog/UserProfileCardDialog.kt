/*
 * Shows the partner's business card. The fields are filled only through `show` in the companion,
 * which builds the dialog, fills them and then shows it. `onViewCreated` compares the intimacy
 * with the threshold once. It uses that result to either reveal the WeChat ID or mask it and show
 * how much intimacy is missing.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.jxenternet.honeylove.R

/**
 * The chat partner's business card: relationship status, WeChat ID and their explanation. The WeChat ID
 * shows only once the intimacy reaches the card's [totalIntimacy]; before that it is masked and the
 * intimacy still missing is shown.
 */
class UserProfileCardDialog : BaseDialog() {

    private var emotion = ""
    private var wechat = ""
    private var intimacy = 0L
    private var nickname = ""
    private var explanation = ""
    /**
     * The intimacy needed to reveal the WeChat ID; with the default 0, any intimacy unlocks it.
     */
    private var totalIntimacy = 0L

    override fun getTagName() = "UserProfileCardDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_user_profile_card, container, false)

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reaching the threshold exactly unlocks it: intimacy 100 against 100 unlocks, while 80
        // against 100 stays locked.
        val unlocked = intimacy >= totalIntimacy
        view.findViewById<TextView>(R.id.tv_title).text = getString(R.string.im_profile_card_title, nickname)
        view.findViewById<TextView>(R.id.tv_emotion).text = emotion
        view.findViewById<TextView>(R.id.tv_wechat).text = getString(R.string.wrc_wechat_got_content,
            if (unlocked) wechat else "**********")
        view.findViewById<TextView>(R.id.tv_content).text = explanation
        view.findViewById<TextView>(R.id.tv_tips).text =
            if (unlocked) "" else getString(R.string.im_profile_card_lack, totalIntimacy - intimacy)
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismissAllowingStateLoss() }
    }

    companion object {
        /**
         * The fields are set inside `apply` before `show`, so they are in place when
         * `onViewCreated` reads them.
         */
        fun show(context: Context, emotion: String, wechat: String, intimacy: Long, nickname: String,
                 explanation: String, totalIntimacy: Long) {
            UserProfileCardDialog().apply {
                this.emotion = emotion
                this.wechat = wechat
                this.intimacy = intimacy
                this.nickname = nickname
                this.explanation = explanation
                this.totalIntimacy = totalIntimacy
            }.show(context)
        }
    }
}
