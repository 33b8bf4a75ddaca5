package com.dorvarex.girgir.im

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData

/**
 * The IM module as the rest of the app sees it: start-up, the message tab and the chat being shown.
 */
interface IIMChatService {
    fun init()

    /** Uid of the chat currently open, or null when none is. */
    val currentChatUid: Long?

    fun addCurrentChatUid(uid: Long)

    fun clearCurrentChatUid()

    fun isAntiFraudTipsOpen(): Boolean

    fun updateHasCloseAntiFraudTips()

    fun getUnreadAllCount(): LiveData<Int>?

    fun getChatFragmentTag(): String?

    fun getChatFragment(): Fragment?

    fun requireSubTabOnSessionFragment(subTab: Int)

    /** Opens the chat with [uid]. */
    fun toChat(context: Context, uid: Long, from: ChatFrom)

    /** Opens the topic square; [from] tells where it was opened from. */
    fun startTopicActivity(context: Context, from: Int)

    /** Records a 1v1 call conclusion message (cancelled, no answer, duration ...) sent to targetUid. */
    fun sendVideoChatMsg(targetUid: Long, msg: com.yy.spf.proto.nano.SpfImcustom.MediaChatConclusionMsg)

    /** The intimacy with each of uids that has a session; callback(map, fromCache). */
    /** Sends targetUid a room-share card (title, text, image, scheme, room sid, video flag); callback(sent). */
    fun sendShareMsg(targetUid: Long, title: String, content: String, imageUrl: String, schemeUri: String, sid: Long, isVideo: Int, callback: ((Boolean) -> Unit)?)

    fun getUserIntimacyMapNormal(uids: LongArray, callback: (Map<Long, com.girgir.proto.nano.GirgirNotice.UserIntimacy>?, Boolean) -> Unit)

    /**
     * Asks to unlock 1v1 chat type [chatType] with [targetUid], showing [message]; [callback] gets
     * whether it was unlocked (paid).
     */
    fun showUnlockVideoChatDialog(context: android.content.Context, targetUid: Long, chatType: Int, message: String, callback: (Boolean) -> Unit)

    /** Shows a sample rich text, rendered by IRichTextService, over the top screen (developer settings). */
    fun textRichText()
}
