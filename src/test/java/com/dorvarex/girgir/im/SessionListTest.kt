/*
 * Tests the message tab's session lists, with sessions made by messages delivered through the IM
 * replacement or inserted straight into IMDataRepository. rows() turns each named session row into
 * "name|content|unread"; names() lists only the names, for the intimate sub-tab. The tests cover
 * the tab badge, read counts after a chat is opened, the intimate sub-tab's order and its survival
 * across logout, intimacy pushed from the server, the empty intimate list, the heart-beat likers,
 * the special-fate dialog and share sending with the channel open or closed.
 */
package com.dorvarex.girgir.im

import com.dorvarex.girgir.buildTracked
import com.dorvarex.girgir.launchMain
import com.dorvarex.girgir.logInWithSmsCode
import com.dorvarex.girgir.logInWithUsers
import com.dorvarex.girgir.testUser
import com.dorvarex.girgir.rowWithText
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.widget.tab.TabContainer
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.home.event.MainTabSelectEvent
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.TextInfo
import com.dorvarex.girgir.im.ui.dialog.SpecialFateDialog
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.im.ui.foryouheartbeat.ForYouHeartBeatActivity
import com.yy.platform.baseservice.backend.RelationServer
import com.yy.platform.baseservice.backend.FlippedChatServer
import com.dorvarex.girgir.im.data.entity.Session
import com.hummer.im.HMR
import com.hummer.im.IMServer
import com.jxenternet.honeylove.R
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.loginlite.AuthCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.auth.impl.AuthImpl
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.util.pref.CommonPref

/** The message tab: sessions made by messages through the IM replacement. */
@RunWith(RobolectricTestRunner::class)
class SessionListTest {

    private val phone = "13700000000"
    private val me get() = AuthCore.uidOf(phone)

    /**
     * Every test user gets an avatar URL built from their uid.
     */
    private fun user(uid: Long, name: String, gender: Int) = testUser(uid, name, gender, avatarUrl = "http://img/$uid")

    @Before
    fun logIn() = logInWithUsers(phone, user(me, "Me", 1), user(5001L, "Alice", 0))

    /**
     * Rows without a session name, such as the entrance rows, are skipped, so only session rows
     * appear.
     */
    private fun rows(main: MainActivity): List<String> {
        val list = main.findViewById<RecyclerView>(R.id.rv_all_session) ?: return emptyList()
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).mapNotNull {
            val row = list.getChildAt(it)
            row.findViewById<TextView>(R.id.tv_session_name)?.let { name ->
                "${name.text}|${row.findViewById<TextView>(R.id.tv_session_content).text}|${row.findViewById<TextView>(R.id.tv_session_unread).text}"
            }
        }
    }

    @Test
    fun messageFromAnotherUserMakesASessionWithTheirNameAndRaisesTheBadge() {
        val main = launchMain()
        Sly.postMessage(MainTabSelectEvent("im"))
        // The message tab's badge is the second child of that tab's frame inside the tab
        // container.
        val badge = (main.findViewById<TabContainer>(R.id.tabContainer).getChildAt(MainActivity.getImTabPos()) as FrameLayout)
            .getChildAt(1) as TextView
        assertEquals(View.GONE, badge.visibility)

        IMServer.deliverText(5001L, me, "hello there")

        assertTrue(idleUntil { rows(main) == listOf("Alice|hello there|1") })
        assertTrue(idleUntil { badge.visibility == View.VISIBLE && badge.text == "1" })

        // opening the chat reads it
        Axis.getService(IIMChatService::class.java)!!.addCurrentChatUid(5001L)
        assertTrue(idleUntil { badge.visibility == View.GONE })
    }

    @Test
    fun eachSessionShowsOnceWithItsLastTextAfterAChatIsRead() {
        Backend.addUser(user(5002L, "Bob", 0))
        Backend.addVisit(5001L, me)
        val main = launchMain()
        Sly.postMessage(MainTabSelectEvent("im"))
        // Two messages from one user and one from the other, so the expected rows are a2 with 2
        // unread and b1 with 1.
        IMServer.deliverText(5001L, me, "a1"); IMServer.deliverText(5002L, me, "b1"); IMServer.deliverText(5001L, me, "a2")
        // The visitor entrance row must stay present next to the sessions.
        val visits = { main.findViewById<RecyclerView>(R.id.rv_all_session)?.let { rowWithText(it, "ta们都对你很感兴趣哦") } }
        // Sorted because the test does not depend on the order of the two sessions.
        assertTrue(idleUntil { rows(main).sorted() == listOf("Alice|a2|2", "Bob|b1|1") && visits() != null })
        main.findViewById<RecyclerView>(R.id.rv_all_session).let { rowWithText(it, "a2")!!.performClick() }
        // The chat is built from the intent that the row click started, and the controller is kept
        // so its lifecycle can be run to the end.
        val chat = buildTracked(ChatActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        assertTrue(idleUntil { chat.get().findViewById<RecyclerView>(R.id.rv_chat)?.let { rowWithText(it, "a2") } != null })
        chat.get().onBackPressed()
        // Finishes the chat's lifecycle; afterwards the opened session reads 0 unread while the
        // other keeps its count.
        chat.pause().stop().destroy()
        assertTrue(idleUntil { rows(main).sorted() == listOf("Alice|a2|0", "Bob|b1|1") && visits() != null })
    }

    private fun names(list: RecyclerView): List<String> {
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_session_name)?.text?.toString() }
    }

    @Test
    fun intimateSubTabListsIntimateSessionsInTheOrderChosenAndKeepsIt() {
        Backend.addUser(user(5002L, "Bob", 0))
        // Intimacy 50 at time 2000 and 90 at time 1000; the third session has no intimacy and is
        // expected to stay out of the intimate list.
        IMDataRepository.insertSession(Session(5001L, intimacy = 50, updateTime = 2000))
        IMDataRepository.insertSession(Session(5002L, intimacy = 90, updateTime = 1000))
        IMDataRepository.insertSession(Session(5003L, updateTime = 3000))
        // Starts with time order: the session updated at 2000 comes before the one at 1000.
        CommonPref.instance().putBoolean("isOrderByIntimate", false)
        val main = launchMain()
        Sly.postMessage(MainTabSelectEvent("im"))
        // Switches the session screen to sub-tab 1, which holds the intimate list.
        Axis.getService(IIMChatService::class.java)!!.requireSubTabOnSessionFragment(1)
        val list = { main.findViewById<RecyclerView>(R.id.rv_intimate_session) }
        assertTrue(idleUntil { list() != null && names(list()) == listOf("Alice", "Bob") })

        idleUntil(10)
        // Switching to intimacy order puts 90 before 50, and the choice is saved in the
        // preference.
        main.findViewById<View>(R.id.tv_orderby_itnimate).performClick()
        assertTrue(idleUntil { names(list()) == listOf("Bob", "Alice") })
        assertTrue(CommonPref.instance().getBoolean("isOrderByIntimate", false))
    }

    @Test
    fun intimateSessionsShowAgainAfterLoggingOutAndBackIn() {
        IMDataRepository.insertSession(Session(5001L, intimacy = 50, updateTime = 2000))
        val main = launchMain()
        Sly.postMessage(MainTabSelectEvent("im"))
        Axis.getService(IIMChatService::class.java)!!.requireSubTabOnSessionFragment(1)
        val list = { main.findViewById<RecyclerView>(R.id.rv_intimate_session) }
        assertTrue(idleUntil { list() != null && names(list()) == listOf("Alice") })
        // Logging out empties the intimate list, and logging back in with the same phone shows it
        // again from the store.
        AuthImpl.logout()
        assertTrue(idleUntil { names(list()).isEmpty() })
        logInWithSmsCode(phone)
        assertTrue(idleUntil { names(list()) == listOf("Alice") })
    }

    @Test
    fun pushedIntimacyListsTheSessionsReachingTheThresholdAsIntimate() {
        Backend.addUser(user(5002L, "Bob", 0))
        val main = launchMain()
        Sly.postMessage(MainTabSelectEvent("im"))
        IMServer.deliverText(5001L, me, "a"); IMServer.deliverText(5002L, me, "b")
        assertTrue(idleUntil { rows(main).size == 2 })
        // Intimacy 1 for one session and 5 for the other: only the session at 5 is listed, so the
        // threshold lies above 1 and at most 5.
        FlippedChatServer.setIntimacy(5002L, me, 1)
        FlippedChatServer.setIntimacy(me, 5001L, 5)
        Axis.getService(IIMChatService::class.java)!!.requireSubTabOnSessionFragment(1)
        val list = { main.findViewById<RecyclerView>(R.id.rv_intimate_session) }
        assertTrue(idleUntil { list() != null && names(list()) == listOf("Alice") })
        // The pushed value is also written to the stored session.
        assertEquals(5L, runBlocking { IMDataRepository.getSessionByUid(5001L) }!!.intimacy)
    }

    @Test
    fun emptyIntimateListRetryGoesBackToAllSessions() {
        val main = launchMain()
        Sly.postMessage(MainTabSelectEvent("im"))
        Axis.getService(IIMChatService::class.java)!!.requireSubTabOnSessionFragment(1)
        assertTrue(idleUntil { main.findViewById<View>(R.id.tv_tab_intimate)?.isSelected == true })
        // The retry view is a sibling of the intimate list under the same parent.
        val empty = (main.findViewById<View>(R.id.rv_intimate_session).parent as View).findViewById<View>(R.id.empty_list_retry)
        assertEquals(View.VISIBLE, empty.visibility)
        idleUntil(10)
        empty.findViewById<View>(R.id.btn_click).performClick()
        // Retry on the empty intimate list switches back to the all-sessions tab.
        assertTrue(idleUntil { main.findViewById<View>(R.id.tv_tab_all).isSelected })
    }

    @Test
    fun heartBeatLikersListNewestFirstAndARowOpensTheChat() {
        Backend.addUser(user(5002L, "Bob", 0))
        // The likes are added in order, and the list shows the later one first.
        RelationServer.addLike(5001L, me)
        RelationServer.addLike(5002L, me)
        val activity = buildTracked(ForYouHeartBeatActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_list)
        val likers = {
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.user_name)?.text?.toString() }
        }
        assertTrue(idleUntil { likers() == listOf("Bob", "Alice") })
        idleUntil(10)
        list.getChildAt(0).performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The first row is the newest liker, so the chat opens with that user's uid.
        assertEquals(5002L, chat.getLongExtra("sessionUid", 0))
    }

    @Test
    fun specialFateMessageQueuesADialogThatOpensTheChat() {
        val main = launchMain()
        Sly.postMessage(MainTabSelectEvent("im"))
        idleUntil(5)
        val msg = Msg(me).apply { textInfo = TextInfo("hi"); specialFateSend = true }
        // A text message flagged as special-fate, delivered as custom content of type TEXT.
        IMServer.deliver(5001L, me, HMR.Content.Custom("TEXT", Gson().toJson(msg).toByteArray()))
        val dialog = { main.supportFragmentManager.fragments.filterIsInstance<SpecialFateDialog>().firstOrNull() }
        assertTrue(idleUntil { dialog()?.view != null })
        // The session is marked as special-fate in the store as well as showing the dialog.
        assertEquals(1, runBlocking { IMDataRepository.getSessionByUid(5001L) }!!.isSpecialFate)
        idleUntil(10)
        dialog()!!.view!!.findViewById<View>(R.id.tv_special_fate_go).performClick()
        val chat = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(ChatFrom.SPECIAL_FATE.value, chat.getIntExtra("from", -1))
    }

    @Test
    fun sentShareReachesTheServerAndMessagesWhileLoggedOutArriveOnOpen() {
        var sent: Boolean? = null
        // The callback reports whether the send succeeded; sent stays null until it is called.
        Axis.getService(IIMChatService::class.java)!!.sendShareMsg(5001L, "Room", "come in", "", "urigo://room", 7L, 0) { sent = it }
        assertTrue(idleUntil { sent != null })
        assertEquals(true, sent)
        // Exactly one message reached the server, and its custom payload carries the share link.
        val out = IMServer.sent(me, 5001L).single().content as HMR.Content.Custom
        assertTrue(String(out.data).contains("urigo://room"))

        // a message kept for a closed channel reaches the store when it opens
        HMR.close()
        // Delivered while the channel is closed, it only reaches the store once the channel opens
        // again, raising the unread total to 1.
        IMServer.deliverText(5001L, me, "later")
        HMR.open(me) {}
        assertTrue(idleUntil { IMDataRepository.getUnreadAllCount().value == 1 })
    }

    @Test
    fun sendingWithTheChannelClosedFails() {
        // Closed before sending, so the callback gets false and the server log for this pair stays
        // empty.
        HMR.close()
        var sent: Boolean? = null
        Axis.getService(IIMChatService::class.java)!!.sendShareMsg(5001L, "Room", "c", "", "", 7L, 0) { sent = it }
        assertTrue(idleUntil { sent != null })
        assertEquals(false, sent)
        assertTrue(IMServer.sent(me, 5001L).isEmpty())
    }
}
