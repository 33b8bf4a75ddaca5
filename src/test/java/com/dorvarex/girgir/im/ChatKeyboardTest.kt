/*
 * Drives the chat input bar on its own, hosted by a freshly started main screen after login. Each
 * test builds the keyboard through keyboard(), which registers host, then clicks the bar's views.
 * The test checks which tags host recorded in calls, in what order, and what the views show
 * afterwards. keyboard() relies on the @Before login, because it waits until the user service
 * reports the logged-in uid.
 */
package com.dorvarex.girgir.im

import com.dorvarex.girgir.buildTracked
import com.dorvarex.girgir.logInWithUsers
import com.dorvarex.girgir.testUser
import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.dorvarex.girgir.game.GameType
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsKeyBoard
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.repository.UserRepository
import com.dorvarex.girgir.teenager.api.ITeenagerService
import com.girgir.proto.nano.GirgirLiveplay.GameplayAndActivityDetail
import com.girgir.proto.nano.GirgirNotice.CustomizeImTopicV1
import com.jxenternet.honeylove.R
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.platform.loginlite.AuthCore
import kotlinx.android.synthetic.main.layout_im_keyboard.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tv.athena.core.axis.Axis

/** The chat input bar (EmoticonsKeyBoard) in the running app, as the chat screen hosts it. */
@RunWith(RobolectricTestRunner::class)
class ChatKeyboardTest {

    private val app = RuntimeEnvironment.getApplication()
    private val phone = "13700000016"
    /**
     * A getter, so the uid is looked up from the phone on every read rather than once when the
     * test object is built.
     */
    private val me get() = AuthCore.uidOf(phone)

    /** What the keyboard handed to its host. */
    private val calls = mutableListOf<String>()

    /**
     * Only the callbacks the tests check append to calls, and each appends one short tag, so a
     * test can compare the whole list at once. A recording with a file and a length of 3 appends
     * "record:true:3"; a dice game click appends "game:DICE".
     */
    private val host = object : EmoticonsKeyBoard.IKeyBoardCallback {
        override fun onClickSend(text: String) { calls += "send:$text" }
        override fun onClickEmoticons() {}
        override fun onClickVideoChat() { calls += "video" }
        override fun onClickAudioChat() { calls += "audio" }
        override fun onGameItemClick(gameType: GameType) { calls += "game:$gameType" }
        override fun onMoreGameBoxClick() {}
        override fun onClickGift() { calls += "gift" }
        override fun onClickPhoto() { calls += "photo" }
        override fun onClickRecord(path: String?, length: Int) { calls += "record:${path != null}:$length" }
        override fun onClickTopic(topic: CustomizeImTopicV1) {}
        override fun onClickTopicSecond(topic: List<CustomizeImTopicV1>, position: Int) {}
        override fun onPhoto(path: List<ImageItem>) {}
        override fun onKeyboardShowOrHide(isShow: Boolean) {}
        override fun onFuncViewVisibleToggle(visibleFuncView: View?) {}
    }

    /**
     * Runs before every test and logs in with a single user record for me; keyboard() waits for
     * this user to become current.
     */
    @Before
    fun logIn() = logInWithUsers(phone, testUser(me, "Me", 1, createTime = 0))

    private fun keyboard(): EmoticonsKeyBoard {
        // The main activity is set up first so the keyboard gets a real activity context. The
        // assertion fails the test if the user service never reports me as the current user.
        val main = buildTracked(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        assertTrue(idleUntil { Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.uid == me })
        // The view is attached to the activity's content, then initialised, then given host, so
        // every click in the tests reaches host.
        return EmoticonsKeyBoard(main, null).also {
            main.addContentView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            it.initView()
            it.addKeyBoardClickListener(host)
        }
    }

    /**
     * Sets the field's text directly and clicks send; what gets handed over is decided from the
     * field's content at the moment of the click.
     */
    private fun send(kb: EmoticonsKeyBoard, text: String) {
        kb.et_chat.setText(text)
        kb.tv_send.performClick()
    }

    @Test
    fun sendHandsOverTheTypedTextAndSkipsBlankText() {
        val kb = keyboard()
        // Three spaces must produce no callback and stay in the field. A real text must produce
        // exactly one send tag and clear the field.
        send(kb, "   ")
        assertEquals(emptyList<String>(), calls)
        assertEquals("blank text stays in the field", "   ", kb.et_chat.text.toString())
        send(kb, "hello there")
        assertEquals(listOf("send:hello there"), calls)
        assertEquals("", kb.et_chat.text.toString())
    }

    @Test
    fun maleUserInTeenagerModeCannotSendOrCall() {
        val kb = keyboard()
        // Youth mode is saved through the repository, and the clicks wait until the teenager
        // service reports it.
        UserRepository.saveYouthMode(true, null)
        val teenager = Axis.getService(ITeenagerService::class.java)!!
        assertTrue(idleUntil { teenager.isTeenagerMode() })
        // The finally block turns youth mode back off and waits for the service to agree, even
        // when an assertion inside fails.
        try {
            send(kb, "hi")
            kb.iv_video_call.performClick()
            kb.iv_gift.performClick()
            // A few idle steps let any toast or async callback from the three clicks surface
            // before checking that none of them reached host.
            idleUntil(3)
            assertEquals(emptyList<String>(), calls)
            assertEquals(app.getString(R.string.im_teenager_not_send), ShadowToast.getTextOfLatestToast())
        } finally {
            UserRepository.saveYouthMode(false, null)
            assertTrue(idleUntil { !teenager.isTeenagerMode() })
        }
        // After youth mode ends, the same gift button does hand its click over.
        kb.iv_gift.performClick()
        assertEquals(listOf("gift"), calls)
    }

    @Test
    fun voiceRecordingNeedsTheMicAndHandsOverFileAndSeconds() {
        val kb = keyboard()
        // Without RECORD_AUDIO granted, the mic button leaves the record panel hidden.
        kb.iv_audio.performClick()
        idleUntil(3)
        assertEquals("no mic permission, no record panel", View.GONE, kb.fv_record.visibility)

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        kb.iv_audio.performClick()
        idleUntil(3)
        assertEquals(View.VISIBLE, kb.fv_record.visibility)
        val button = kb.fv_record.findViewById<View>(R.id.tv_record)
        // The first click starts recording and the second stops it after the idle period. Exactly
        // one tag must arrive, with a path and a length from 3 to 9, so a clip slightly longer
        // than three seconds still passes.
        button.performClick()
        idleUntil(30) // 3 s
        button.performClick()
        assertEquals(1, calls.size)
        assertTrue(calls[0], calls[0].matches(Regex("record:true:[3-9]")))
    }

    @Test
    fun gameGridPlaysBuiltInGamesInPlace() {
        val kb = keyboard()
        // One game entry whose jumpUrl is the DICE type's value. Measuring and laying out the grid
        // by hand creates its view holders, so position 0 can be found and clicked.
        kb.updateGameBoxData(listOf(GameplayAndActivityDetail().apply { name = "Dice"; jumpUrl = GameType.DICE.value }))
        kb.toggleGameBoxShow()
        kb.im_game_list.measure(0, 0); kb.im_game_list.layout(0, 0, 1080, 600)
        kb.im_game_list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(listOf("game:DICE"), calls)
        assertEquals("a game click closes the panels", View.GONE, kb.im_game_list.visibility)
    }
}
