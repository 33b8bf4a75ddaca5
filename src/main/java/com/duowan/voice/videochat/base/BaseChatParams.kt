/*
 * Gives subclasses read-only views of DataSourceManager.chatParams. Each getter re-reads it on
 * every access and falls back to a default when no params are set: audio, uid 0, sid 0, not a
 * call, INVITE_FROM_IM.
 */
package com.duowan.voice.videochat.base

import com.duowan.voice.videochat.userinfo.IUserInfoDS
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.blinddate.VideoChatFrom

abstract class BaseChatParams {
    val chatType: ChatType get() = DataSourceManager.chatParams?.chatType ?: ChatType.AUDIO
    val isVideo get() = chatType == ChatType.VIDEO
    val targetUid get() = DataSourceManager.chatParams?.targetUid ?: 0L
    val sid get() = DataSourceManager.chatParams?.sid ?: 0L
    val isCall get() = DataSourceManager.chatParams?.isCall ?: false
    /**
     * A null playType is also replaced by 0, so this getter never yields null despite its nullable
     * type.
     */
    val playType: Int? get() = DataSourceManager.chatParams?.playType ?: 0
    val from get() = DataSourceManager.chatParams?.from ?: VideoChatFrom.INVITE_FROM_IM
    val autoAnswer get() = DataSourceManager.chatParams?.autoAnswer ?: false
    /**
     * Null until an IUserInfoDS is registered and its targetUserInfo holds a value.
     */
    val targetUserInfo2: GirgirUser.UserInfo?
        get() = DataSourceManager.getDataSource(IUserInfoDS::class.java)?.targetUserInfo?.value

}
