/*
 * Opens the chat with the peer from the message tab of a freshly started main screen, and types
 * into the chat's own field and send button. Results are checked in three places: what IMServer
 * recorded as sent, the visible texts in the chat list, and the session row on the main screen.
 * Peer replies come in through IMServer.deliverText. Clearing history goes through the menu sheet
 * and then a confirming CommonDialog.
 */
package com.dorvarex.girgir.im

import com.dorvarex.girgir.findText
import com.dorvarex.girgir.logInWithUsers
import com.dorvarex.girgir.openChatFromMessageTab
import com.dorvarex.girgir.testUser
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.laidOut
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.hummer.im.HMR
import com.hummer.im.IMServer
import com.jxenternet.honeylove.R
import com.yy.platform.loginlite.AuthCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The chat screen: reached from a session row, texts go out through the IM replacement and come back from the peer. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {

    private val phone = "13700000002"
    private val me get() = AuthCore.uidOf(phone)
    private val alice = 5101L

    @Before
    fun logIn() = logInWithUsers(phone, testUser(me, "Me", 1), testUser(alice, "Alice", 0))

    /** Every text shown in the rows of [list]. */
    private fun texts(list: RecyclerView): List<String> {
        // Walks each attached row recursively and collects visible TextViews, skipping EditTexts
        // so input fields are not counted; rows scrolled off screen are not children and so are
        // missed.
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
        // Returns an empty list while the session list is not in the view tree, so a poll keeps
        // waiting instead of failing; rows without a content view are dropped.
        val list = main.findViewById<RecyclerView>(R.id.rv_all_session) ?: return emptyList()
        laidOut(list)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_session_content)?.text?.toString() }
    }

    private fun openChat() = openChatFromMessageTab(me, alice)

    private fun type(chat: ChatActivity, text: String) {
        chat.findViewById<EditText>(R.id.et_chat).setText(text)
        chat.findViewById<View>(R.id.tv_send).performClick()
    }

    /**
     * Keeps only text content sent from me to the peer; any other content kind is dropped.
     */
    private fun sentTexts() = IMServer.sent(me, alice).mapNotNull { (it.content as? HMR.Content.Text)?.text }

    @Test
    fun typedTextGoesToThePeerAndTheirReplyAppears() {
        val (main, chat) = openChat()
        val rows = chat.findViewById<RecyclerView>(R.id.rv_chat)

        type(chat, "how are you")
        assertTrue(idleUntil { sentTexts() == listOf("how are you") })
        assertTrue(idleUntil { "how are you" in texts(rows) })
        // The main screen's session list must show exactly one content line, the text just sent.
        assertTrue(idleUntil { sessionContents(main) == listOf("how are you") })

        IMServer.deliverText(alice, me, "fine, thanks")
        assertTrue(idleUntil { "fine, thanks" in texts(rows) })
    }

    @Test
    fun emptyTextIsNotSent() {
        val (_, chat) = openChat()
        // Neither an empty string nor spaces only may reach IMServer, checked after ten idle
        // steps.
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
        findText(sheet.window!!.decorView, chat.getString(R.string.clear_chat_history))!!.performClick()
        // Searches fragments one level deep for a CommonDialog; its view is waited for before the
        // confirm button is clicked.
        val confirm = { chat.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<CommonDialog>().firstOrNull() }
        assertTrue(idleUntil { confirm()?.view != null })
        confirm()!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()

        // Passes once neither "bye" nor "hello" shows in the chat list.
        assertTrue(idleUntil { texts(rows).none { it == "bye" || it == "hello" } })
    }
}
