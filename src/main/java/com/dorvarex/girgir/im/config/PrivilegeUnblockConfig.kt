package com.dorvarex.girgir.im.config

/**
 * The intimacy each lovers' privilege unlocks at (app config key "privilege_unlock_config"): the couple avatar,
 * the chat bubble, the stickers and the peer's WeChat ID; [unblockWechatContent] explains the WeChat unlock
 * ("[diamond]" marks where the diamond icon goes).
 */
data class PrivilegeUnblockConfig(
    val unblockAvatarValue: Long = 0L,
    val unblockChatBubbleValue: Long = 0L,
    val unblockStickerValue: Long = 0L,
    val unblockWechatContent: String = "",
    val unblockWechatValue: Long = 0L
)
