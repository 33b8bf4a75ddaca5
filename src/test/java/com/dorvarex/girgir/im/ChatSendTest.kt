/*
 * Each test logs in me and one peer, opens the peer's chat from the message tab, acts through the
 * chat keyboard or a screen it opens, and reads IMServer's record of what went to the peer. sent()
 * turns every message into a pair: a plain text with null, or a custom message's type string with
 * its JSON data parsed into Msg. This lets text, media, voice, topic and gift sends be checked in
 * one form. endCall runs after each test to end any call a test started. Picked media is served by
 * PickedMedia, a content provider registered under "picked".
 */
package com.dorvarex.girgir.im

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.buildTracked
import com.dorvarex.girgir.endCall
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.laidOut
import com.dorvarex.girgir.logInWithSmsCode
import com.dorvarex.girgir.logInWithUsers
import com.dorvarex.girgir.openChatFromMessageTab
import com.dorvarex.girgir.rowWithText
import com.dorvarex.girgir.testUser
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.im.ui.chat.ChatBusinessViewModel
import com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsKeyBoard
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.AddTemplateViewModel
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.MediaItem
import com.dorvarex.girgir.login.activity.LoginActivity
import com.dorvarex.girgir.revenue.gift.giftbar.adapter.GiftCountAapter
import com.dorvarex.girgir.revenue.gift.panel.GiftPanelDialog
import com.dorvarex.girgir.video.videochat.VideoChatActivity
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import com.google.gson.Gson
import com.hummer.im.HMR
import com.hummer.im.IMServer
import com.jxenternet.honeylove.R
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.platform.loginlite.AuthCore
import kotlinx.android.synthetic.main.layout_im_keyboard.view.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.auth.impl.AuthImpl
import tv.athena.revenue.RevenueService
import java.io.File
import java.net.URI

/** The chat keyboard's sending jobs in Alice's open chat: each goes out to her through the IM replacement. */
@RunWith(RobolectricTestRunner::class)
class ChatSendTest {

    private val app = RuntimeEnvironment.getApplication()
    private val phone = "13700000018"
    private val me get() = AuthCore.uidOf(phone)
    private val alice = 5301L

    @Before
    fun logIn() = logInWithUsers(phone, testUser(me, "Me", 1), testUser(alice, "Alice", 0))

    @After
    fun hangUp() = endCall()

    /** From the app start: the message tab's row of Alice's session opens the chat; its keyboard. */
    private fun openChat(): Pair<ChatActivity, EmoticonsKeyBoard> {
        // Idles after opening so the keyboard's setup settles; the keyboard is then found by its
        // id in the chat.
        val chat = openChatFromMessageTab(me, alice).second
        idleUntil(5)
        return chat to chat.findViewById(R.id.keyboard)
    }

    /** What went out to Alice: texts as they are, other kinds as their type and message. */
    private fun sent() = IMServer.sent(me, alice).map { m ->
        when (val c = m.content) {
            is HMR.Content.Text -> c.text to null
            is HMR.Content.Custom -> c.type to Gson().fromJson(String(c.data), Msg::class.java)
        }
    }

    @Test
    fun anActionAskedForWhileLoggedOutRunsOnceLoggedIn() {
        // A bare activity is enough to launch login from. After logout, runAfterLogin must start
        // LoginActivity and hold the action, and logging in by SMS code must then run it exactly
        // once.
        val activity = buildTracked(Activity::class.java).setup().get()
        AuthImpl.logout()
        var ran = 0
        ChatBusinessViewModel().runAfterLogin(activity) { ran++ }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(0, ran)
        logInWithSmsCode(phone)
        assertTrue(idleUntil { ran == 1 })
    }

    @Test
    fun anEmojiPickedFromTheGridIsTypedAndSent() {
        val (_, kb) = openChat()
        kb.iv_emoticons.performClick()
        idleUntil(3)
        val grid = laidOut(kb.fv_emotions.findViewById<RecyclerView>(R.id.rv_emoji_list))
        grid.getChildAt(0).performClick()
        // The first grid cell must insert the character at code point 0x1F600, which
        // Character.toChars turns into a surrogate pair.
        val emoji = String(Character.toChars(0x1F600))
        assertEquals(emoji, kb.et_chat.text.toString())
        kb.tv_send.performClick()
        assertTrue(idleUntil { sent() == listOf(emoji to null) })
    }

    /** The picker's documents: a picture and a video file under the cache, as the media store serves them. */
    class PickedMedia : ContentProvider() {
        override fun onCreate() = true
        /**
         * Chooses the type from the file name alone: names ending in .mp4 are video/mp4, and all
         * others are image/png.
         */
        override fun getType(uri: Uri) = if (uri.lastPathSegment!!.endsWith(".mp4")) "video/mp4" else "image/png"
        /**
         * Returns one row for the cache file named by the uri's last segment: name, length and
         * path, then two fixed values. The caller's projection must list its columns in that
         * order.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(projection).apply {
                val file = File(context!!.cacheDir, uri.lastPathSegment!!)
                addRow(arrayOf<Any>(file.name, file.length(), file.path, 8, 8))
            }
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun aPickedPhotoAndVideoAreUploadedAndSent() {
        // The provider is registered and both cache files are written before the picker opens; the
        // storage permission lets the image button start the picker.
        Robolectric.setupContentProvider(PickedMedia::class.java, "picked")
        File(app.cacheDir, "a.png").writeText("picture")
        File(app.cacheDir, "b.mp4").writeText("video")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (chat, kb) = openChat()
        kb.iv_image.performClick()
        idleUntil(3)
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Both uris go back in one ClipData with an empty label, delivered as RESULT_OK for the
        // intent the chat started.
        val clip = ClipData.newRawUri("", Uri.parse("content://picked/a.png")).apply { addItem(ClipData.Item(Uri.parse("content://picked/b.mp4"))) }
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })

        assertTrue(idleUntil { sent().size == 2 })
        // The two custom messages are keyed by type. The image's original url must be a file under
        // filesDir/upload/im/pic holding the picked bytes, and the video url must point to a file
        // holding "video".
        val byType = sent().toMap()
        val upload = File(app.filesDir, "upload/im")
        val image = byType["IMAGE"]!!.imageInfo!!
        assertEquals(File(upload, "pic/a.png"), File(URI(image.originUrl)))
        assertEquals("picture", File(URI(image.originUrl)).readText())
        val video = byType["VIDEO"]!!.videoInfo!!
        assertEquals("video", File(URI(video.videoUrl)).readText())
    }

    @Test
    fun aTopicTemplateFromThePanelIsSent() {
        // A topic template is submitted and confirmed before the chat opens, so the topic panel
        // has exactly one entry to list.
        AddTemplateViewModel().apply {
            textTopic.value = MediaItem(1).apply { url = "Tell me about your day" }
            submitTopicUnCheck()
            assertTrue(idleUntil { submitSuccess.value == true })
        }
        val (chat, kb) = openChat()
        chat.findViewById<TextView>(R.id.iv_model).performClick()
        idleUntil(3)
        val rows = laidOut(kb.fv_topic)
        // Each poll lays the panel out again until exactly one row exists; that row is clicked to
        // send its text as plain text.
        assertTrue(idleUntil { laidOut(kb.fv_topic).childCount == 1 })
        assertEquals("Tell me about your day", rows.getChildAt(0).findViewById<TextView>(R.id.tv_topic_name).text.toString())
        rows.getChildAt(0).performClick()
        assertTrue(idleUntil { sent() == listOf("Tell me about your day" to null) })
    }

    @Test
    fun aRecordedVoiceClipIsSent() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val (_, kb) = openChat()
        kb.iv_audio.performClick()
        idleUntil(3)
        val record = kb.fv_record.findViewById<TextView>(R.id.tv_record)
        record.performClick()
        idleUntil(20) // 2 s
        record.performClick()
        assertTrue(idleUntil { sent().size == 1 })
        val (type, msg) = sent().single()
        assertEquals("AUDIO", type)
        // The audio message's duration must be at least 2 after the two-second recording.
        assertTrue(msg!!.audio!!.duration >= 2)
    }

    @Test
    fun closingAChatThatRecordedEarlierLeavesAnotherChatsRecordingGoing() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val (chat, kb) = openChat()
        // A second ChatActivity is built on the same intent and records and sends a clip first.
        // The clip in the original chat is then stopped only after the other activity is paused,
        // stopped and destroyed, and it must still be sent, making two.
        val earlier = buildTracked(ChatActivity::class.java, chat.intent).setup()
        idleUntil(5)
        fun clip(kb: EmoticonsKeyBoard, meanwhile: () -> Unit) {
            kb.iv_audio.performClick()
            idleUntil(3)
            val record = kb.fv_record.findViewById<TextView>(R.id.tv_record)
            record.performClick()
            idleUntil(20) // 2 s
            meanwhile()
            record.performClick()
        }
        clip(earlier.get().findViewById(R.id.keyboard)) {}
        assertTrue(idleUntil { sent().size == 1 })
        clip(kb) { earlier.pause().stop().destroy() }
        assertTrue(idleUntil { sent().size == 2 })
    }

    @Test
    fun giftsSentFromTheChatPanelKeepTheirCount() {
        // Sets the balance to 100 in currency 76; sending a count of 10 must leave 0 usable.
        RevenueService.addGift(GiftInfo(7, "Tulip", 10, type = 2))
        RevenueService.setBalance(me, 76, 100)
        val (chat, kb) = openChat()
        kb.iv_gift.performClick()
        val panel = { chat.supportFragmentManager.fragments.filterIsInstance<GiftPanelDialog>().firstOrNull()?.view }
        assertTrue(idleUntil { panel() != null })
        val counts = panel()!!.findViewById<ListView>(R.id.lv_gift_count)
        // Clicks the count row whose value is 10, found by its index in the adapter's count list.
        counts.performItemClick(null, (counts.adapter as GiftCountAapter).countList.indexOf(10), 0)
        panel()!!.findViewById<View>(R.id.tv_send_gift).performClick()
        assertTrue(idleUntil { sent().singleOrNull()?.second?.giftInfo?.awardNum == 10 })
        assertEquals(0L, RevenueService.usable(me, 76))
        // A chat row with the gift-sent text and the count x10 must appear.
        assertTrue(idleUntil { rowWithText(chat.findViewById(R.id.rv_chat), "送出礼物 x10") != null })
    }

    @Test
    fun theCallButtonsOpenTheCallPageAsCaller() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val (chat, kb) = openChat()
        // The video button and then the voice button must each start VideoChatActivity as caller
        // toward the peer, with the video flag matching. Taking nextStartedActivity uses up the
        // intent, so the next button's wait sees only its own start, and endCall resets the call
        // between the two.
        for ((button, video) in listOf(kb.iv_video_call to true, kb.iv_voice_call to false)) {
            button.performClick()
            assertTrue(idleUntil { shadowOf(chat).peekNextStartedActivity()?.component?.className == VideoChatActivity::class.java.name })
            shadowOf(chat).nextStartedActivity
            val params = VideoChatManager.getInstance().chatParams
            assertTrue(params.isCall)
            assertEquals(alice, params.targetUid)
            assertEquals(video, params.isVideoType)
            endCall()
        }
    }
}
