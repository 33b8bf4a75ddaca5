package com.dorvarex.girgir.im

import com.dorvarex.girgir.buildTracked
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.SplashActivity
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.home.event.MainTabSelectEvent
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.logInWithSmsCode
import com.girgir.proto.nano.GirgirUser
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.athena.core.sly.Sly

/** The chat screen: reached from a session row, texts go out through the IM replacement and come back from the peer. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {

    private val phone = "13700000002"
    private val me get() = AuthCore.uidOf(phone)
    private val alice = 5101L

    private fun user(uid: Long, name: String, gender: Int) = GirgirUser.UserInfo().apply {
        this.uid = uid; nickName = name; this.gender = gender; createTime = System.currentTimeMillis()
    }

    @Before
    fun logIn() {
        Backend.reset()
        Backend.addUser(user(me, "Me", 1))
        Backend.addUser(user(alice, "Alice", 0))
        logInWithSmsCode(phone)
    }

    private fun openMain(): MainActivity {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        val splash = buildTracked(SplashActivity::class.java, launch).setup().get()
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        return buildTracked(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    private fun laidOut(list: RecyclerView): RecyclerView = list.apply { measure(0, 0); layout(0, 0, 1080, 1920) }

    /** Every text shown in the rows of [list]. */
    private fun texts(list: RecyclerView): List<String> {
        val out = ArrayList<String>()
        fun walk(view: View) {
            if (view is TextView && view !is EditText && view.visibility == View.VISIBLE) out.add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        laidOut(list)
        (0 until list.childCount).forEach { walk(list.getChildAt(it)) }
        return out
    }

    private fun sessionContents(main: MainActivity): List<String> {
        val list = main.findViewById<RecyclerView>(R.id.rv_all_session) ?: return emptyList()
        laidOut(list)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_session_content)?.text?.toString() }
    }

    /** From the app start: the message tab's row of Alice's session opens the chat. */
    private fun openChat(): Pair<MainActivity, ChatActivity> {
        val main = openMain()
        // put in after the app's start, which empties the IM store
        IMServer.deliverText(alice, me, "hello")
        Sly.postMessage(MainTabSelectEvent("im"))
        assertTrue(idleUntil { sessionContents(main) == listOf("hello") })
        idleUntil(5)
        val list = main.findViewById<RecyclerView>(R.id.rv_all_session)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_session_content) != null }.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, intent.component!!.className)
        assertEquals(alice, intent.getLongExtra("sessionUid", 0))
        val chat = buildTracked(ChatActivity::class.java, intent).setup().get()
        assertTrue(idleUntil { chat.findViewById<RecyclerView>(R.id.rv_chat)?.let { "hello" in texts(it) } == true })
        return main to chat
    }

    private fun type(chat: ChatActivity, text: String) {
        chat.findViewById<EditText>(R.id.et_chat).setText(text)
        chat.findViewById<View>(R.id.tv_send).performClick()
    }

    private fun sentTexts() = IMServer.sent(me, alice).mapNotNull { (it.content as? HMR.Content.Text)?.text }

    @Test
    fun typedTextGoesToThePeerAndTheirReplyAppears() {
        val (main, chat) = openChat()
        val rows = chat.findViewById<RecyclerView>(R.id.rv_chat)

        type(chat, "how are you")
        assertTrue(idleUntil { sentTexts() == listOf("how are you") })
        assertTrue(idleUntil { "how are you" in texts(rows) })
        assertTrue(idleUntil { sessionContents(main) == listOf("how are you") })

        IMServer.deliverText(alice, me, "fine, thanks")
        assertTrue(idleUntil { "fine, thanks" in texts(rows) })
    }

    @Test
    fun emptyTextIsNotSent() {
        val (_, chat) = openChat()
        type(chat, "")
        type(chat, "   ")
        idleUntil(10)
        assertEquals(emptyList<String>(), sentTexts())
    }

    @Test
    fun clearingTheHistoryEmptiesTheChat() {
        val (_, chat) = openChat()
        val rows = chat.findViewById<RecyclerView>(R.id.rv_chat)
        type(chat, "bye")
        assertTrue(idleUntil { "bye" in texts(rows) })

        chat.findViewById<View>(R.id.iv_chat_menu).performClick()
        idleUntil(3)
        val sheet = ShadowDialog.getLatestDialog()
        fun find(view: View, text: String): View? = when {
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
            else -> null
        }
        find(sheet.window!!.decorView, chat.getString(R.string.clear_chat_history))!!.performClick()
        val confirm = { chat.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<CommonDialog>().firstOrNull() }
        assertTrue(idleUntil { confirm()?.view != null })
        confirm()!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()

        assertTrue(idleUntil { texts(rows).none { it == "bye" || it == "hello" } })
    }
}
