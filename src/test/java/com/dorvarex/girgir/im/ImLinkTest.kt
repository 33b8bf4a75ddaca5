/*
 * Robolectric tests that trigger the app's link listeners and game entries, then check which
 * activity starts or which dialog opens. Each test logs in the test phone's user and a second user
 * and launches the main screen. It then fires a listener or taps through a game list, and uses
 * idleUntil to let asynchronous work settle before asserting. The two sweet-kiss tests reach the
 * same dialog from different hosts: the chat keyboard's game box and the video call's game dialog.
 * The call test always ends the call in a finally block, so no live call carries over into later
 * tests.
 */
package com.dorvarex.girgir.im

import com.dorvarex.girgir.launchMain
import com.dorvarex.girgir.logInWithUsers
import com.dorvarex.girgir.testUser
import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.BlinddateActivity
import com.dorvarex.girgir.blinddate.ChatLiveStatus
import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.buildTracked
import com.dorvarex.girgir.endCall
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.im.ui.chat.ChatFragment
import com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsKeyBoard
import com.dorvarex.girgir.im.ui.chat.sweetkiss.SweetKissDialog
import com.dorvarex.girgir.personal.settings.ImChatJumpListener
import com.dorvarex.girgir.personal.settings.PayUpgradeListener
import com.dorvarex.girgir.schemalaunch.GirgirUriConstant
import com.dorvarex.girgir.video.videochat.VideoChatActivity
import com.dorvarex.girgir.video.videochat.dialog.LiveChatGameDialog
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import com.google.protobuf.nano.MessageNano
import com.girgir.proto.nano.GirgirLiveplay.GameplayAndActivityDetail
import com.hummer.im.HMR
import com.hummer.im.IMServer
import com.jxenternet.honeylove.R
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.liveplatform.proto.nano.LpfUser
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.baseservice.backend.LinkMicServer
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

/** The in-app links that lead into IM and rooms: the test chat and pay-upgrade jumps, the chat games' sweet kiss. */
@RunWith(RobolectricTestRunner::class)
class ImLinkTest {

    /**
     * A getter, so each access reads the application Robolectric has set up for the running test
     * instead of one captured when the test instance is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val phone = "13700000031"
    /**
     * Looked up from the phone on each read, so it matches the uid that logIn registered for that
     * phone.
     */
    private val me get() = AuthCore.uidOf(phone)
    private val alice = 5131L

    /**
     * Runs before every test and registers both users, with different gender values and createTime
     * zero, so each test starts already logged in.
     */
    @Before
    fun logIn() = logInWithUsers(phone, testUser(me, "Me", 1, createTime = 0), testUser(alice, "Alice", 0, createTime = 0))

    @Test
    fun chatLinkOpensTheChatWithItsUser() {
        val main = launchMain()
        // Drops the activities queued by launching the main screen, so the next started activity
        // can only come from the listener.
        shadowOf(app).clearNextStartedActivities()
        // The listener gets a plain View built on the main activity as its context; no layout is
        // involved.
        ImChatJumpListener.onClick(View(main))
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The expected session uid is a fixed value, not the second user, so this check does not
        // depend on the users logged in above.
        assertEquals(2095989042L, chat.getLongExtra("sessionUid", 0))
        // The -1 default makes the check fail if the extra is missing rather than matching by
        // accident.
        assertEquals(ChatFrom.SESSION.value, chat.getIntExtra("from", -1))
    }

    @Test
    fun payUpgradeLinkLeadsIntoTheFirstDateRoom() {
        // Registers room 321 hosted by the second user, with an empty list; the link is expected
        // to lead into this room.
        Backend.addRoom(321L, alice, emptyList())
        launchMain()
        shadowOf(app).clearNextStartedActivities()
        // The listener is called with a null view, so this path must work without one.
        PayUpgradeListener.onClick(null)
        // The start happens asynchronously, so this only peeks without consuming;
        // nextStartedActivity on the next line then takes the same intent.
        assertTrue(idleUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == BlinddateActivity::class.java.name })
        assertEquals(321L, shadowOf(app).nextStartedActivity.getLongExtra("live_room_sid", 0))
    }

    @Test
    fun sweetKissInTheChatGamesShowsOverTheChatAndSendsTheKiss() {
        // Registers exactly one game, whose jump URL is the sweet-kiss dialog URI, so the
        // keyboard's game list should end up with a single entry.
        LinkMicServer.setGames(1, listOf(GameplayAndActivityDetail().apply { name = "Kiss"; jumpUrl = GirgirUriConstant.SWEET_KISS_DIALOG.value }))
        launchMain()
        // The chat is built straight from an intent naming the second user as sessionUid; the main
        // screen is launched first so the app is in its usual state.
        val chat = buildTracked(ChatActivity::class.java, Intent(app, ChatActivity::class.java).putExtra("sessionUid", alice)).setup().get()
        val games = chat.findViewById<EmoticonsKeyBoard>(R.id.keyboard).im_game_list
        // The game list fills asynchronously from the registered games, so the test waits until
        // the adapter holds that one item.
        assertTrue(idleUntil { games.adapter?.itemCount == 1 })
        chat.findViewById<EmoticonsKeyBoard>(R.id.keyboard).toggleGameBoxShow()
        // Robolectric does not lay out views by itself, and a RecyclerView creates no view holders
        // until layout, so without this the lookup below would return null.
        games.measure(0, 0); games.layout(0, 0, 1080, 600)
        games.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // ChatFragment shows the dialog through its child fragment manager, so the dialog is
        // looked up there and not on the activity.
        val fragment = chat.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().single()
        // A lambda so each poll searches again, since the dialog only appears after the click has
        // been handled.
        val dialog = { fragment.childFragmentManager.fragments.filterIsInstance<SweetKissDialog>().firstOrNull() }
        // The dialog counts as shown once its title mentions the chat partner's name.
        assertTrue(idleUntil { dialog()?.view?.findViewById<TextView>(R.id.tv_title)?.text?.contains("Alice") == true })
        dialog()!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming sends a text message from me to the partner whose text equals the sweet-kiss
        // string resource; the test polls the sent log for it.
        assertTrue(idleUntil {
            IMServer.sent(me, alice).any { (it.content as? HMR.Content.Text)?.text == app.getString(R.string.im_sweet_kiss_msg) }
        })
    }

    @Test
    fun sweetKissInTheCallGamesShowsOverTheCallWithThePartner() {
        LinkMicServer.setGames(4, listOf(GameplayAndActivityDetail().apply { name = "Kiss"; jumpUrl = GirgirUriConstant.SWEET_KISS_DIALOG.value }))
        // Grants audio and camera before the call so that accepting it does not stop at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val main = launchMain()
        // Sends the invite as the second user, inviting me into a video interconnect with sid 931,
        // as if the backend had delivered an incoming call.
        Backend.call(alice, "lpfLiveinterconnect", "inviteLiveInterconnect",
            MessageNano.toByteArray(LpfLiveinterconnect.InviteLiveInterconnectReq().apply {
                invitee = LpfLiveinterconnect.LiveInterconnectInfo().apply { user = LpfUser.UserInfo().apply { uid = me }; sid = 931L }
                businessType = ChatType.VIDEO.value
            }), emptyMap())
        try {
            // The incoming invite starts VideoChatActivity from the main screen; the test waits
            // for that intent before building the activity from it.
            assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity()?.component?.className == VideoChatActivity::class.java.name })
            val call = buildTracked(VideoChatActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            assertTrue(idleUntil { call.findViewById<View>(R.id.ll_accept)?.isShown == true })
            // Idles a fixed extra amount before tapping accept.
            idleUntil(10)
            call.findViewById<View>(R.id.ll_accept).performClick()
            // Only after the call manager reports LIVING does the game button become usable.
            assertTrue(idleUntil { VideoChatManager.getInstance().getLivingStatus() == ChatLiveStatus.LIVING })
            assertTrue(idleUntil { call.findViewById<View>(R.id.iv_video_game)?.isShown == true })
            call.findViewById<View>(R.id.iv_video_game).performClick()
            // In a call the game list sits inside LiveChatGameDialog, which lives in the call
            // activity's own fragment manager.
            val games = { call.supportFragmentManager.fragments.filterIsInstance<LiveChatGameDialog>().firstOrNull()?.view?.findViewById<RecyclerView>(R.id.game_list) }
            assertTrue(idleUntil { games()?.adapter?.itemCount == 1 })
            games()!!.apply { measure(0, 0); layout(0, 0, 1080, 600) }.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

            // Here the sweet-kiss dialog is added to the activity's fragment manager, unlike the
            // chat case, where it sits under ChatFragment.
            val dialog = { call.supportFragmentManager.fragments.filterIsInstance<SweetKissDialog>().firstOrNull() }
            assertTrue(idleUntil { dialog()?.view?.findViewById<TextView>(R.id.tv_title)?.text?.contains("Alice") == true })
        } finally {
            // Ends the call even when an assertion above has failed.
            endCall()
        }
    }
}
