/*
 * Starts each test from app launch with me and one peer logged in and the flipped-chat config set
 * to "1", then opens the chat through the message tab. The tests click the chat's menu, scroll its
 * message list, and push server notices with Backend.unicast. They then read the chat's views,
 * dialogs and fragments, and the activity it starts. The helpers look up rv_chat again on every
 * call and lay it out, so its rows exist before they are searched.
 */
package com.dorvarex.girgir.im

import com.dorvarex.girgir.findText
import com.dorvarex.girgir.laidOut
import com.dorvarex.girgir.logInWithUsers
import com.dorvarex.girgir.openChatFromMessageTab
import com.dorvarex.girgir.rowWithText
import com.dorvarex.girgir.testUser
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.putConfig
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.im.ui.dialog.LoversRewardDialog
import com.dorvarex.girgir.webview.impl.WebViewActivity
import com.girgir.proto.nano.FindYouPrivilege
import com.girgir.proto.nano.GirgirNotice
import com.hummer.im.IMServer
import com.jxenternet.honeylove.R
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.loginlite.AuthCore
import com.yy.spf.proto.nano.SpfMission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The chat's report entry, older pages of history and the pushed mission and couples updates, from a logged-in start. */
@RunWith(RobolectricTestRunner::class)
class ChatMoreJobsTest {

    private val phone = "13700000019"
    private val me get() = AuthCore.uidOf(phone)
    private val alice = 5211L

    @Before
    fun logIn() {
        logInWithUsers(phone, testUser(me, "Me", 1), testUser(alice, "Alice", 0))
        // Set after login and before any chat opens, so every chat a test opens sees this value.
        putConfig(AppConfigKey.FLIPPED_CHAT_OPEN to "1")
    }

    /** From the app start: the message tab's row of Alice's session opens the chat. */
    private fun openChat(): ChatActivity = openChatFromMessageTab(me, alice).second

    /**
     * Lays out rv_chat so its children exist; row returns the row showing the given text, or null
     * if no attached row shows it.
     */
    private fun list(chat: ChatActivity) = laidOut(chat.findViewById<RecyclerView>(R.id.rv_chat))

    private fun row(chat: ChatActivity, text: String): View? = rowWithText(chat.findViewById(R.id.rv_chat), text)

    /**
     * Searches top-level fragments and one level of their children for the first fragment of type
     * T that has a view, so a dialog counts only once its view is created; deeper nesting is not
     * searched.
     */
    private inline fun <reified T : Fragment> shown(chat: ChatActivity): T? = chat.supportFragmentManager.fragments
        .flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<T>().firstOrNull { it.view != null }

    @Test
    fun reportInTheMoreMenuOpensTheFeedbackPage() {
        val chat = openChat()
        // The menu icon opens a dialog, and its report entry is found by text in that dialog's
        // decor view. The started page must be WebViewActivity with a url containing type=0.
        chat.findViewById<View>(R.id.iv_chat_menu).performClick()
        idleUntil(3)
        findText(ShadowDialog.getLatestDialog().window!!.decorView, chat.getString(R.string.p2p_chat_report))!!.performClick()
        val page = shadowOf(chat).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra("url")!!.contains("type=0"))
    }

    @Test
    fun scrollingToTheTopLoadsOlderMessages() {
        val chat = openChat()
        // Seventy texts m0 to m69 arrive from the peer, with a short sleep between deliveries so
        // they are spaced in time.
        repeat(70) { IMServer.deliverText(alice, me, "m$it"); Thread.sleep(2) }
        assertTrue(idleUntil { row(chat, "m69") != null })
        idleUntil(5)
        val adapter = list(chat).adapter!!
        // After the first load the adapter holds fewer than 71 items, so older history is not
        // loaded yet.
        assertTrue(adapter.itemCount < 71)   // one first load: the newest pages only
        // Each poll scrolls to the last adapter position until m0 has a row; by then the adapter
        // must hold at least 71 items.
        assertTrue(idleUntil {
            list(chat).scrollToPosition(adapter.itemCount - 1)
            row(chat, "m0") != null
        })
        assertTrue(adapter.itemCount >= 71)
    }

    @Test
    fun pushedMissionProgressAndCouplesUnlockShowInTheOpenChat() {
        val chat = openChat()
        // Pushes a notice opening the flipped chat with the peer, ending one hour (3_600_000 ms)
        // from now; the intimacy animation view must become visible.
        Backend.unicast(me, "findYouPrivilege", "openFlippedChatNotice", FindYouPrivilege.OpenFlippedChatNotice().apply {
            flippedChat = FindYouPrivilege.FlippedChat().apply { targetUid = alice; openType = 1; endTime = System.currentTimeMillis() + 3_600_000 }
        })
        assertTrue(idleUntil { chat.findViewById<View>(R.id.svga_intimate).visibility == View.VISIBLE })
        // Pushes a mission progress notice for a given target uid, with one detail scoring score
        // out of 5 and a reward number of 3000.
        fun mission(target: Long, score: Int) = Backend.unicast(me, "spfMission", "flippedMissionProcessUpdateNotice",
            SpfMission.FlippedMissionProcessUpdateNotice().apply {
                secondTargetId = target
                progressMsg = SpfMission.MissionProgressMsg().apply {
                    missionDetailProgressMsgList = arrayOf(SpfMission.MissionDetailProgressMsg().apply { missionScore = score; missionTargetScore = 5 })
                    missionRewardMsg = SpfMission.MissionRewardMsg().apply { rewardNum = 3000 }
                }
            })
        // A score of 3 out of 5 for this peer sets the text to the to-open string with 3000, the
        // bar to 3 and the award label to "3000".
        mission(alice, 3)
        val progress = chat.findViewById<TextView>(R.id.tv_progress)
        assertTrue(idleUntil { progress.text.toString() == chat.getString(R.string.IntimacyValueToOpen, 3000) })
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.ll_progress).visibility)
        assertEquals(3, chat.findViewById<ProgressBar>(R.id.pb_intimate).progress)
        assertEquals("3000", chat.findViewById<TextView>(R.id.tv_award).text.toString())
        mission(alice + 1, 5)   // another pair's progress
        idleUntil(5)
        // The bar stays at 3 after the alice + 1 notice, so only notices targeting the open chat's
        // peer change it.
        assertEquals(3, chat.findViewById<ProgressBar>(R.id.pb_intimate).progress)
        // Reaching 5 out of 5 switches the text to the received string with 3000 and adds a chat
        // row with the reward-completed message.
        mission(alice, 5)
        assertTrue(idleUntil { progress.text.toString() == chat.getString(R.string.HasReceived, 3000) })
        assertTrue(idleUntil { row(chat, chat.getString(R.string.im_complete_flippedchat_reward, 3000)) != null })

        // An unlock notice of type 1 for this peer must show LoversRewardDialog titled with the
        // unlocked-avatar string.
        Backend.unicast(me, "girgirNotice", "unLockCouplesPUniCast", GirgirNotice.UnLockCouplesPUniCast().apply { targetUid = alice; type = 1 })
        assertTrue(idleUntil { shown<LoversRewardDialog>(chat) != null })
        assertEquals(chat.getString(R.string.im_lovers_unlocked_avatar),
            shown<LoversRewardDialog>(chat)!!.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
