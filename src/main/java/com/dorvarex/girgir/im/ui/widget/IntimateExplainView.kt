package com.dorvarex.girgir.im.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.im.config.IntimateConfig
import com.dorvarex.girgir.im.config.PrivilegeUnblockConfig
import com.jxenternet.honeylove.R

/**
 * What intimacy is and what it unlocks: the config's intimacy text, then the intimacy each lovers'
 * privilege (couple avatar, chat bubble, stickers, WeChat) opens at. Lines whose config is missing are left out.
 */
class IntimateExplainView(context: Context) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_intimate_explain, this, true)
        val content = AppConfigV2.getConfig(AppConfigKey.INTIMACY, IntimateConfig::class.java)?.intimacyContent.orEmpty()
        findViewById<TextView>(R.id.tv_content).text = content
        val privileges = AppConfigV2.getConfig(AppConfigKey.PRIVILEGE_UNLOCK_CONFIG, PrivilegeUnblockConfig::class.java)
        findViewById<TextView>(R.id.tv_privilege).text = privileges?.let {
            context.getString(R.string.im_intimate_privileges, it.unblockAvatarValue, it.unblockChatBubbleValue,
                it.unblockStickerValue, it.unblockWechatValue)
        }.orEmpty()
    }
}
