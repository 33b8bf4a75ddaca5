/*
 * Implements IIMChatService. init subscribes to Sly, resets IMDataRepository and opens Hummer for
 * the current uid. A later login opens Hummer again, while logout clears the open chats and closes
 * Hummer. IMOpenStatusEvent announces both a successful open and the close. chatUids acts as a
 * stack whose top is currentChatUid. Messages go out through IMDataRepository as Msg objects, and
 * the chat, topic and pay screens are reached through their own starters.
 */
package com.dorvarex.girgir.im

import tv.athena.core.axis.Axis
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.jxenternet.honeylove.R
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.MediaChatInfo
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.ShareInfo
import com.dorvarex.girgir.im.event.IMOpenStatusEvent
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.AddTemplateActivity
import com.dorvarex.girgir.im.ui.session.SessionTabFragment
import com.hummer.im.HMR
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthHelper
import tv.athena.auth.api.event.LoginSuccessEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.service.api.event.Unicast
import tv.athena.util.pref.CommonPref
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The IM module: opens Hummer for the logged-in user (and closes it on logout), keeps the chats
 * being shown and gives the message tab its fragment and unread count.
 */
class IMChatServiceImpl : IIMChatService {

    /**
     * Most recent chat last. The copy-on-write list lets currentChatUid be read while other calls
     * change it.
     */
    private val chatUids = CopyOnWriteArrayList<Long>()

    override val currentChatUid: Long?
        get() = chatUids.lastOrNull()

    override fun init() {
        Sly.subscribe(this)
        IMDataRepository.reset()
        openHummer(AuthHelper.getUid())
    }

    override fun addCurrentChatUid(uid: Long) {
        // Removing first keeps each uid once. For example, [1, 2] plus 1 becomes [2, 1], making 1
        // current again; its unread count is then cleared.
        chatUids.remove(uid)
        chatUids.add(uid)
        IMDataRepository.clearUnread(uid)
    }

    /**
     * Empties the whole stack, not just the top chat.
     */
    override fun clearCurrentChatUid() {
        chatUids.clear()
    }

    /**
     * The tips are open by default; the flag only records that the user closed them, and nothing
     * here sets it back.
     */
    override fun isAntiFraudTipsOpen(): Boolean = !CommonPref.instance().getBoolean(KEY_CLOSE_ANTI_FRAUD_TIPS, false)

    override fun updateHasCloseAntiFraudTips() {
        CommonPref.instance().putBoolean(KEY_CLOSE_ANTI_FRAUD_TIPS, true)
    }

    override fun getUnreadAllCount(): LiveData<Int> = IMDataRepository.getUnreadAllCount()

    override fun getChatFragmentTag(): String = SessionTabFragment.TAG

    /**
     * Each call builds a new SessionTabFragment.
     */
    override fun getChatFragment(): Fragment = SessionTabFragment()

    /** Shows sub-tab [subTab] of the message tab (0 all sessions, 1 intimate sessions). */
    override fun requireSubTabOnSessionFragment(subTab: Int) {
        KLog.i(TAG, "requireSubTabOnSessionFragment $subTab")
        SessionTabFragment.require(subTab)
    }

    override fun toChat(context: Context, uid: Long, from: ChatFrom) {
        ChatActivity.start(context, uid, from)
    }

    /** Opens the topic template editor on a new template (it lists my stored ones to edit). */
    override fun startTopicActivity(context: Context, from: Int) {
        KLog.i(TAG, "startTopicActivity from $from")
        // from is only logged; the editor is opened the same way from everywhere.
        AddTemplateActivity.start(context)
    }

    /** The call's closing line goes to targetUid as a chat message. */
    override fun sendVideoChatMsg(targetUid: Long, msg: com.yy.spf.proto.nano.SpfImcustom.MediaChatConclusionMsg) {
        IMDataRepository.sendMsg(Msg(targetUid).apply {
            // The conclusion type, text and media chat type are copied into the message's
            // MediaChatInfo.
            mediaChatInfo = MediaChatInfo(msg.conclusionTypeType, msg.text, msg.mediaChatType)
        })
    }

    /** The share card goes to targetUid as a chat message; callback gets whether it went out. */
    override fun sendShareMsg(targetUid: Long, title: String, content: String, imageUrl: String, schemeUri: String, sid: Long, isVideo: Int, callback: ((Boolean) -> Unit)?) {
        IMDataRepository.sendMsg(Msg(targetUid).apply {
            shareInfo = ShareInfo(title, content, imageUrl, schemeUri, sid, isVideo)
        }, callback = callback)
    }

    override fun getUserIntimacyMapNormal(uids: LongArray, callback: (Map<Long, com.girgir.proto.nano.GirgirNotice.UserIntimacy>?, Boolean) -> Unit) {
        val map = HashMap<Long, com.girgir.proto.nano.GirgirNotice.UserIntimacy>()
        // Each uid's session is read with runBlocking, so the calling thread waits for every
        // lookup. Uids without a session are left out of the map, and the second argument is
        // always true.
        uids.forEach { uid ->
            kotlinx.coroutines.runBlocking { IMDataRepository.getSessionByUid(uid) }?.let {
                map[uid] = com.girgir.proto.nano.GirgirNotice.UserIntimacy().apply { targetUid = uid; intimacy = it.intimacy }
            }
        }
        callback(map, true)
    }

    @MessageBinding
    fun onLoginEvent(event: LoginSuccessEvent) = openHummer(event.uid)

    /** The intimacy the server pushes (love100Notice.updateUserIntimacyUnicast) is kept on that user's session. */
    @MessageBinding
    fun onServiceUnicast(event: Unicast) {
        // Only intimacy pushes are handled; every other unicast is ignored.
        if (event.serverName != "love100Notice" || event.funcName != "updateUserIntimacyUnicast") return
        // A push without userIntimacy is ignored.
        val update = com.girgir.proto.nano.GirgirNotice.UpdateUserIntimacyUnicast.parseFrom(event.message).userIntimacy ?: return
        IMDataRepository.updateIntimacy(update.targetUid, update.intimacy)
    }

    @MessageBinding
    fun onLogoutEvent(event: LogoutEvent) {
        chatUids.clear()
        // When Hummer is already closed, nothing is closed and no IMOpenStatusEvent(false) is
        // posted.
        if (HMR.getState() == HMR.State.Closed) return
        HMR.close()
        Sly.postMessage(IMOpenStatusEvent(false))
    }

    private fun openHummer(uid: Long) {
        // A uid of 0 or below neither adds the listener nor opens Hummer.
        if (uid <= 0) return
        // The listener is added before open, so messages arriving right after opening reach
        // IMDataRepository.
        HMR.addMessageListener(IMDataRepository)
        HMR.open(uid) { opened ->
            KLog.i(TAG, "hummer open $uid: $opened")
            // Only a successful open is announced; a failure is just logged.
            if (opened) Sly.postMessage(IMOpenStatusEvent(true))
        }
    }

    companion object {
        private const val TAG = "IMChatServiceImpl"
        private const val KEY_CLOSE_ANTI_FRAUD_TIPS = "has_close_anti_fraud_tips"
    }

    override fun showUnlockVideoChatDialog(context: Context, targetUid: Long, chatType: Int, message: String, callback: (Boolean) -> Unit) {
        KLog.i(TAG_UNLOCK, "showUnlockVideoChatDialog target $targetUid type $chatType")
        // A non-Activity context gets callback(false) at once, without any dialog.
        val activity = context as? Activity ?: return callback(false)
        CommonDialog.Builder()
            .setContent(message)
            .setConfirmText(context.getString(R.string.im_unlock_video_chat))
            .setCancelText(context.getString(R.string.cancel))
            .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    // Confirming opens the charge dialog: a successful payment reports true, and a
                    // failure or the extra lambda reports false. With no IPayUIService, the elvis
                    // branch reports false.
                    Axis.getService(IPayUIService::class.java)?.showChargeDialog(activity, object : IPayCallback<String> {
                        override fun onSuccess(result: String?, payCallBackBean: PayCallBackBean?) = callback(true)
                        override fun onFail(code: Int, failReason: String?, payCallBackBean: PayCallBackBean?) = callback(false)
                        override fun onPayStart() {}
                        override fun onPayStatus(status: PurchaseStatus?, payCallBackBean: PayCallBackBean?) {}
                    }, false, { callback(false) }) ?: callback(false)
                }
            })
            .setOnCancelListener(object : CommonDialog.Builder.OnCancelListener {
                // Cancelling the unlock dialog reports false.
                override fun onCancel() = callback(false)
            })
            .build()
            .show(activity)
    }

    private val TAG_UNLOCK = "IMChatServiceImpl"

    override fun textRichText() {
        // With no top activity, nothing is shown.
        val activity = com.dorvarex.girgir.framework.util.AppContextHolder.getTopActivity() ?: return
        val textView = android.widget.TextView(activity)
        Axis.getService(com.dorvarex.girgir.richtext.api.IRichTextService::class.java)
            ?.showRichText(activity, textView, "<text color=\"#FF365B\">Rich</text> text", null)
        // The TextView is filled by IRichTextService before the dialog shows it; with no such
        // service, the dialog shows an empty view.
        android.app.AlertDialog.Builder(activity).setView(textView).show()
    }
}
