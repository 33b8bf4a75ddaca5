/*
 * Exercises one-to-one calls against the in-process Backend. Each test logs in with a fixed phone
 * number, registers Alice as the inviter with a fake device session, and drives invites through
 * the main screen, the video chat service or server calls made in Alice's name. The state kept in
 * VideoChatManager's chatParams and live status is read back at each step, alongside the call page
 * and its float window. The helpers build on each other: ringFromAlice opens the main screen and
 * the ringing page, acceptVideoCall accepts a video ring, and minimizedCall shrinks that call to
 * the float window. endCall runs after every test.
 */
package com.dorvarex.girgir.video

import com.dorvarex.girgir.buildTracked
import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dorvarex.girgir.blinddate.ChatLiveStatus
import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.blinddate.VideoChatFrom
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.widget.FloatWindowManager
import com.dorvarex.girgir.commonresource.widget.FloatWindowView
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.home.event.VCInviteDialogEvent
import com.dorvarex.girgir.endCall
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.logInWithSmsCode
import com.dorvarex.girgir.video.videochat.VideoChatActivity
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import com.dorvarex.girgir.video.videochat.view.VCEndDialog
import com.duowan.voice.videochat.api.IVideoChatService
import com.girgir.proto.nano.GirgirUser
import com.google.protobuf.nano.MessageNano
import com.jxenternet.honeylove.R
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.liveplatform.proto.nano.LpfUser
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.baseservice.backend.LinkMicServer
import com.yy.platform.loginlite.AuthCore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tv.athena.core.axis.Axis

/** 1v1 calls: the invite answered on the main screen, the ban and block gates, an invite from another user. */
@RunWith(RobolectricTestRunner::class)
class VideoCallTest {

    private val phone = "13500000000"
    /**
     * The uid is derived from the phone number, so it matches the account logInWithSmsCode signs
     * in.
     */
    private val me get() = AuthCore.uidOf(phone)
    private val inviter = 5001L

    /** What the inviter's own app got pushed. */
    private val inviterPushes = ArrayList<String>()

    @Before
    fun logIn() {
        // A float window another test left on its own (now gone) screen is dropped.
        runCatching { FloatWindowManager.getInstance().removeFloatWindow() }
        // Backend is reset before adding users and logging in, so each test starts with only these
        // two users.
        Backend.reset()
        Backend.addUser(GirgirUser.UserInfo().apply { uid = me; nickName = "Me"; gender = 1 })
        Backend.addUser(GirgirUser.UserInfo().apply { uid = inviter; nickName = "Alice"; gender = 0 })
        logInWithSmsCode(phone)
        // This fake session stands for Alice's device. Only unicast does anything: it records each
        // function name, which lets the tests check what the server pushed to her.
        val device = object : Backend.Session {
            override val uid = inviter
            override fun kick(reason: Int, info: String) {}
            override fun unicast(serverName: String, funcName: String, data: ByteArray) { inviterPushes += funcName }
            override fun broadcast(groupType: Long, groupId: Long, serverName: String, funcName: String, data: ByteArray) {}
            override fun broadcast(group: String, serverName: String, funcName: String, data: ByteArray) {}
        }
        Backend.connect(device)
        // Binding attaches the session to Alice's uid, so pushes addressed to her reach this
        // device.
        Backend.bind(device, inviter, byteArrayOf(1))
    }

    @After
    fun hangUp() = endCall()

    /**
     * With an event, the main screen starts as if opened from an answered invite notification,
     * carried under the extra key shown.
     */
    private fun openMain(event: VCInviteDialogEvent? = null): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        if (event != null) intent.putExtra("KEY_1V1_ANSWER_EVENT", event)
        return buildTracked(MainActivity::class.java, intent).setup().get()
    }

    /**
     * Uses peek rather than next, so polling does not consume the started intent. ringFromAlice
     * later takes that same intent to build the call page.
     */
    private fun callPageStarted(main: MainActivity) =
        shadowOf(main).peekNextStartedActivity()?.component?.className == VideoChatActivity::class.java.name

    @Test
    fun anInviteAnsweredOnTheMainScreenOpensTheCallAsCallee() {
        // The event carries the inviter, session id 777 and the video type. The assertions below
        // read these back from chatParams.
        val main = openMain(VCInviteDialogEvent(inviter, 777L, true, ChatType.VIDEO.value))
        assertTrue(idleUntil { callPageStarted(main) })
        val params = VideoChatManager.getInstance().chatParams
        // isCall false marks the user as callee: they answered rather than placed the call.
        assertFalse(params.isCall)
        assertEquals(inviter, params.targetUid)
        assertEquals(777L, params.sid)
        assertTrue(params.isVideoType)
    }

    @Test
    fun anAudioVideoBanShowsItsNoticeInsteadOfTheCall() {
        // With the ban in place, answering must show the ban's own message in a CommonDialog and
        // never open the call page.
        LinkMicServer.banAV(me, 1, "Calls are banned for 3 days")
        val main = openMain(VCInviteDialogEvent(inviter, 777L, true, ChatType.AUDIO.value))
        val dialog = { main.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().firstOrNull() }
        assertTrue(idleUntil { dialog()?.dialog?.isShowing == true })
        assertEquals("Calls are banned for 3 days", dialog()!!.dialog!!.findViewById<TextView>(R.id.tv_content).text.toString())
        assertFalse(callPageStarted(main))
    }

    @Test
    fun callingABlockedUserIsRefusedAndOtherwiseOpensTheCallerPage() {
        val main = openMain()
        val service = Axis.getService(IVideoChatService::class.java)!!
        // The first attempt runs while Alice is blocked, so it must end in the punishment toast
        // with no call page.
        LinkMicServer.block(me, inviter)
        service.start1v1WithUid(main, inviter, VideoChatFrom.INVITE_FROM_IM, ChatType.AUDIO, 0)
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.PunishStatus_10002) })
        assertFalse(callPageStarted(main))

        LinkMicServer.clear()
        // Microphone permission is granted before the second, unblocked attempt at an audio call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        service.start1v1WithUid(main, inviter, VideoChatFrom.INVITE_FROM_IM, ChatType.AUDIO, 0)
        assertTrue(idleUntil { callPageStarted(main) })
        val params = VideoChatManager.getInstance().chatParams
        assertTrue(params.isCall)
        assertEquals(inviter, params.targetUid)
        // The caller passed no session id, so a positive sid shows one was assigned when the call
        // started.
        assertTrue(params.sid > 0)
    }

    /** Alice invites the app's user to a call of [type]; the call page rings with her invite. */
    private lateinit var main: MainActivity

    /**
     * Sets the shared main field as a side effect. Tests that read main afterwards depend on this
     * helper having run. Alice's invite names the user with sid 901, and later calls to close the
     * session reuse that id.
     */
    private fun ringFromAlice(type: ChatType = ChatType.AUDIO): VideoChatActivity {
        main = openMain()
        Backend.call(inviter, "lpfLiveinterconnect", "inviteLiveInterconnect",
            MessageNano.toByteArray(LpfLiveinterconnect.InviteLiveInterconnectReq().apply {
                invitee = LpfLiveinterconnect.LiveInterconnectInfo().apply { user = LpfUser.UserInfo().apply { uid = me }; sid = 901L }
                businessType = type.value
            }), emptyMap())
        assertTrue(idleUntil { callPageStarted(main) })
        assertEquals(inviter, VideoChatManager.getInstance().chatParams.targetUid)
        // The call page is built from the intent the main screen started, so it receives that
        // intent's extras.
        val call = buildTracked(VideoChatActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertTrue(idleUntil { call.findViewById<View>(R.id.ll_accept)?.isShown == true })
        // She set no remark: the ringing page names her by her nickname.
        assertTrue(idleUntil { call.findViewById<TextView>(R.id.tv_nickname)?.text?.toString() == "Alice" })
        idleUntil(steps = 10)
        return call
    }

    @Test
    fun anInviteFromAnotherUserRingsAndRefusingTellsTheInviter() {
        val call = ringFromAlice()
        call.findViewById<View>(R.id.ll_close).performClick()
        // The inviter learns of the refusal through a result push recorded by the fake session.
        assertTrue(idleUntil { "inviteLiveInterconnectResultUnicast" in inviterPushes })
        assertTrue(idleUntil { call.isFinishing })
    }

    @Test
    fun acceptingAVideoInviteStartsTheCall() {
        acceptVideoCall()
    }

    private fun acceptVideoCall(): VideoChatActivity {
        // Microphone and camera are granted before ringing, since this is a video invite.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val call = ringFromAlice(ChatType.VIDEO)
        call.findViewById<View>(R.id.ll_accept).performClick()
        assertTrue(idleUntil { "inviteLiveInterconnectResultUnicast" in inviterPushes })
        assertTrue(idleUntil { VideoChatManager.getInstance().getLivingStatus() == ChatLiveStatus.LIVING })
        // Once the call is connected, the accept button is gone from the page's layout entirely,
        // not just hidden.
        assertTrue(idleUntil { call.findViewById<View>(R.id.ll_accept) == null })
        assertFalse(call.isFinishing)
        return call
    }

    /** A video call from Alice accepted, then minimized to the float window over the main screen. */
    private fun minimizedCall(): FloatWindowView {
        val call = acceptVideoCall()
        idleUntil(steps = 6)
        call.findViewById<View>(R.id.iv_minimize).performClick()
        assertTrue(idleUntil { call.isFinishing })
        // Minimizing finishes the call page and leaves the call running in this float window,
        // which must be attached.
        val float = FloatWindowManager.getInstance().getWindowView() as FloatWindowView
        assertTrue(float.isAttachedToWindow)
        return float
    }

    @Test
    fun aMinimizedCallShowsItsTimeAndATapOnTheWindowRestoresIt() {
        val float = minimizedCall()
        // The prefix "00:0" matches a minutes:seconds timer within the first ten seconds, such as
        // "00:03".
        assertTrue(idleUntil { float.findViewById<TextView>(R.id.tv_minimize_time).text.startsWith("00:0") })
        assertTrue(Axis.getService(IVideoChatService::class.java)!!.is1v1Minimized())
        idleUntil(steps = 6)
        float.performClick()
        assertTrue(idleUntil { callPageStarted(main) })
        // Restoring the call removes the float window and keeps the call living.
        assertEquals(null, FloatWindowManager.getInstance().getWindowView())
        assertEquals(ChatLiveStatus.LIVING, VideoChatManager.getInstance().getLivingStatus())
    }

    @Test
    fun theOtherSideEndingAMinimizedCallShowsTheEndDialog() {
        val float = minimizedCall()
        // Alice closes session 901, the one opened by ringFromAlice.
        Backend.call(inviter, "lpfLiveinterconnect", "closeLiveInterconnect",
            MessageNano.toByteArray(LpfLiveinterconnect.CloseLiveInterconnectReq().apply { sid = 901L }), emptyMap())
        val income = { main.supportFragmentManager.fragments.filterIsInstance<VCEndDialog>().firstOrNull()?.view?.findViewById<TextView>(R.id.tv_income_tips) }
        // The end dialog appears on the main screen with the video income tip. Ending also
        // detaches the float window and clears the minimized state.
        assertTrue(idleUntil { income()?.text?.toString() == main.getString(R.string.earn_video) })
        assertFalse(float.isAttachedToWindow)
        assertFalse(Axis.getService(IVideoChatService::class.java)!!.is1v1Minimized())
    }

    @Test
    fun aRestoredVideoCallPageClosedAtOnceDoesNotCrash() {
        val float = minimizedCall()
        idleUntil(steps = 6)
        float.performClick()
        assertTrue(idleUntil { callPageStarted(main) })
        // The restored page starts the local preview, which refreshes its views 100 ms later.
        buildTracked(VideoChatActivity::class.java, shadowOf(main).nextStartedActivity).setup().pause().stop().destroy()
        // A few idle steps after destroy let that delayed refresh run. The test passes as long as
        // nothing throws.
        idleUntil(steps = 3)
    }

    @Test
    fun hangingUpInTheFloatWindowEndsTheCall() {
        val float = minimizedCall()
        idleUntil(steps = 6)
        // The close control in the float window hangs up. The call must reach END and the window
        // must detach.
        float.findViewById<View>(R.id.tv_minimize_close).performClick()
        assertTrue(idleUntil { VideoChatManager.getInstance().getLivingStatus() == ChatLiveStatus.END })
        assertTrue(idleUntil { !float.isAttachedToWindow })
    }
}
