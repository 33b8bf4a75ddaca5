/*
 * Runs the topic-template editor end to end for a logged-in user. It stores, edits and deletes one
 * template, and checks each step through the repository's query as well as the screen. The helpers
 * chain together. openEditorFromMeTab launches the main screen, switches tabs, taps the entry and
 * hands the recorded intent to open, which builds the editor itself. openStored goes one step
 * further, from the editor's list to a second editor. save only types and taps, so each caller
 * decides how to wait. myTopics turns the callback query into a plain return value. The login must
 * happen before any editor is opened.
 */
package com.dorvarex.girgir.im

import com.dorvarex.girgir.buildTracked
import com.dorvarex.girgir.launchMain
import com.dorvarex.girgir.logInWithUsers
import com.dorvarex.girgir.testUser
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.home.event.MainTabSelectEvent
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.AddTemplateActivity
import com.girgir.proto.nano.GirgirNotice
import com.jxenternet.honeylove.R
import com.yy.platform.loginlite.AuthCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.sly.Sly

/** The Me tab's topic entry: the template editor stores, edits and deletes a template through the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class TopicTemplateTest {

    /**
     * Used both to log in and, through AuthCore.uidOf, to derive the uid of the test user.
     */
    private val phone = "13500000017"

    /** Starts the app as a launcher tap does, selects the Me tab and taps its topic entry. */
    private fun openEditorFromMeTab(): AddTemplateActivity {
        val main = launchMain()
        Sly.postMessage(MainTabSelectEvent("personal"))
        // The Me page is expected at the IM tab's index plus one. Waiting for it keeps the entry
        // lookup from running before the tab switch lands.
        idleUntil { main.findViewById<ViewPager>(R.id.vp_content).currentItem == MainActivity.getImTabPos() + 1 }
        val entry = main.findViewById<View>(R.id.ll_topic)
        // Wrapping the wait in assertTrue turns a timeout into a failure instead of a click on a
        // hidden view.
        assertTrue(idleUntil { entry.visibility == View.VISIBLE })
        entry.performClick()
        // The click only records the intent on the shadow, so the editor has to be built from it
        // here.
        return open(shadowOf(main).nextStartedActivity)
    }

    private fun open(intent: Intent): AddTemplateActivity {
        // component!! fails on an implicit intent, and the class check fails if any other screen
        // was started.
        assertEquals(AddTemplateActivity::class.java.name, intent.component!!.className)
        return buildTracked(AddTemplateActivity::class.java, intent).setup().get()
    }

    /** Opens my stored template from the editor's list of them. */
    private fun openStored(): AddTemplateActivity {
        val list = openEditorFromMeTab()
        val row = list.findViewById<LinearLayout>(R.id.ll_my_topics)
        // Exactly one row is expected, because the test saves a single template before calling
        // this.
        assertTrue(idleUntil { row.childCount == 1 })
        row.getChildAt(0).performClick()
        return open(shadowOf(list).nextStartedActivity)
    }

    private fun save(editor: AddTemplateActivity, text: String) {
        editor.findViewById<EditText>(R.id.et_topic_text).setText(text)
        // No waiting here: the empty-text case idles a fixed count, while the others wait for the
        // editor to finish.
        editor.findViewById<View>(R.id.tv_submit).performClick()
    }

    private fun myTopics(): List<GirgirNotice.CustomizeImTopicV1> {
        var topics: List<GirgirNotice.CustomizeImTopicV1>? = null
        // The callback may arrive later, so topics stays null until it does.
        ChatRepository.queryCustomizeImTopicV1 { topics = it }
        idleUntil { topics != null }
        // Throws if the query never answered within idleUntil's limit.
        return topics!!
    }

    @Test
    fun textTemplateIsStoredEditedAndDeleted() {
        // The user's uid comes from the same phone, so the logged-in account and the stored user
        // match.
        logInWithUsers(phone, testUser(AuthCore.uidOf(phone), "Me", 0, createTime = 0))

        // an empty template is not sent
        val editor = openEditorFromMeTab()
        save(editor, "")
        // A fixed idle count is used because nothing finishes. The editor must stay open and the
        // backend must stay empty.
        idleUntil(10)
        assertTrue(myTopics().isEmpty() && !editor.isFinishing)

        save(editor, "Hi there")
        assertTrue(idleUntil { editor.isFinishing })
        // single() fails on zero or on several topics, so a duplicate save would show up here.
        val stored = myTopics().single()
        assertEquals("Hi there", stored.textTopic)

        val edit = openStored()
        assertEquals("Hi there", edit.findViewById<EditText>(R.id.et_topic_text).text.toString())
        save(edit, "Hello again")
        assertTrue(idleUntil { edit.isFinishing })
        // Keeping the same id shows the edit replaced the template in place rather than adding a
        // new one.
        assertEquals(stored.id, myTopics().single().id)
        assertEquals("Hello again", myTopics().single().textTopic)

        val delete = openStored()
        delete.findViewById<View>(R.id.tv_delete).performClick()
        assertTrue(idleUntil { delete.isFinishing })
        assertTrue(myTopics().isEmpty())
    }
}
