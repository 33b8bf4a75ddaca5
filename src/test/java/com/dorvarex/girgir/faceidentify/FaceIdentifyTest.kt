/*
 * Runs the face identification flow end to end. A user is logged in with a chosen
 * identificationStatus, the main screen opens FaceIdentifyActivity from the Me tab or the home
 * tip, and the page's current step is read from the fragment attached under its FragmentTag.
 * Frames pushed into the VideoEffectService taken from Axis walk through the liveness steps, and
 * FaceIdentifyServer holds the uploaded photos and decides the review. Each test follows the same
 * order: log in, open MainActivity, click, rebuild the started intent as a tracked activity, then
 * idle until the expected fragment has a view. endCall resets the shared VideoChatManager status
 * after every test.
 */
package com.dorvarex.girgir.faceidentify

import com.dorvarex.girgir.buildTracked
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.dorvarex.girgir.blinddate.ChatLiveStatus
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.home.event.MainTabSelectEvent
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.logInWithSmsCode
import com.dorvarex.girgir.personal.PersonalFragment
import com.dorvarex.girgir.profile.api.MissionInfoUpdateMessage
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import com.girgir.proto.nano.GirgirUser
import com.jxenternet.honeylove.R
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.baseservice.backend.FaceIdentifyServer
import com.yy.platform.loginlite.AuthCore
import com.yy.spf.proto.nano.SpfMission
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import tv.athena.core.sly.Sly
import tv.athena.live.component.videoeffect.IVideoEffectService
import tv.athena.live.component.videoeffect.VideoEffectService
import tv.athena.live.component.videoeffect.render.FaceDetectionResult
import tv.athena.live.component.videoeffect.render.FaceDetectionResult.FaceDetection

/** Face identify: opened from the Me tab and the home tip, frames fed to the face-effect stand-in, review results. */
@RunWith(RobolectricTestRunner::class)
class FaceIdentifyTest {

    private val phone = "13600000000"
    /**
     * A getter, so the uid is derived from the phone each time it is read rather than once at
     * construction.
     */
    private val me get() = AuthCore.uidOf(phone)

    /**
     * Resetting first leaves only this user in Backend; status becomes identificationStatus, which
     * in these tests opens the page at START for 0 and at REVIEWFAIL for 2.
     */
    private fun logIn(status: Int) {
        Backend.reset()
        Backend.addUser(GirgirUser.UserInfo().apply {
            uid = me; nickName = "Me"; gender = 0; identificationStatus = status; createTime = System.currentTimeMillis()
        })
        logInWithSmsCode(phone)
    }

    /**
     * VideoChatManager comes from getInstance and outlives a test, so the LIVING status set in the
     * blocked-call test would otherwise carry over.
     */
    @After
    fun endCall() = VideoChatManager.getInstance().setLivingStatus(ChatLiveStatus.END)

    private fun openMain(): MainActivity = buildTracked(MainActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()

    /** Clicks the Me tab's row [rowId]. */
    private fun clickMeRow(main: MainActivity, rowId: Int) {
        val pager = main.findViewById<ViewPager>(R.id.vp_content)
        // The tab is selected by event rather than by a click on the tab bar.
        Sly.postMessage(MainTabSelectEvent("personal"))
        // A lambda, so each poll reads the fragment at the pager's current position afresh; the
        // safe cast gives null while another page is current.
        val personal = { pager.adapter!!.instantiateItem(pager, pager.currentItem) as? PersonalFragment }
        assertTrue(idleUntil { personal()?.view != null })
        // Extra idle steps let the fragment finish binding its rows before the click.
        idleUntil(steps = 6)
        personal()!!.requireView().findViewById<View>(rowId).performClick()
    }

    /**
     * Robolectric only records a started intent, so this asserts it targets FaceIdentifyActivity
     * and then builds that activity from it.
     */
    private fun openedPage(from: FragmentActivity): FaceIdentifyActivity {
        val started = shadowOf(from).nextStartedActivity
        assertEquals(FaceIdentifyActivity::class.java.name, started?.component?.className)
        return buildTracked(FaceIdentifyActivity::class.java, started).setup().get()
    }

    /**
     * A step counts as shown once its fragment is attached under the tag and has created its view.
     */
    private fun FaceIdentifyActivity.shows(tag: FaceIdentifyViewModel.FragmentTag) =
        supportFragmentManager.findFragmentByTag(tag.value)?.view != null

    private fun FaceIdentifyActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * A single-face detection with one face entry carrying the given yaw and action, plus a
     * three-byte payload.
     */
    private fun frame(yaw: Float, action: FaceDetection) = FaceDetectionResult(FaceDetectionResult.FaceType.SINGLE,
        mutableListOf(FaceDetectionResult.FaceData(yaw, action)), byteArrayOf(1, 2, 3))

    @Test
    fun theMeTabRowOpensFaceIdentifyAndADetectedFaceReachesReviewingThenSuccess() {
        logIn(0)
        val main = openMain()
        clickMeRow(main, R.id.ll_face_identify)
        val page = openedPage(main)
        assertTrue(idleUntil { page.shows(FaceIdentifyViewModel.FragmentTag.START) })
        idleUntil(steps = 6)
        // Tapping the action on START moves the page to IDENTIFYING, which prompts the shake-head
        // step first.
        page.findViewById<View>(R.id.tv_face_identify_action).performClick()
        assertTrue(idleUntil { page.shows(FaceIdentifyViewModel.FragmentTag.IDENTIFYING) })

        val camera = Axis.getService(IVideoEffectService::class.java) as VideoEffectService
        assertTrue(idleUntil { page.text(R.id.tv_face_identify_step) == page.getString(R.string.face_identify_step_shake_head) })
        // A frame with no face shows the face-out tip.
        camera.onFaceFrame(FaceDetectionResult(FaceDetectionResult.FaceType.NONE))
        assertEquals(page.getString(R.string.face_identify_tip_face_out), page.text(R.id.tv_face_identify_tip))
        // A yaw of 40 with SHAKE_HEAD completes the first step and moves the prompt to open mouth;
        // the next frame, with yaw 5 and OPEN_MOUTH, ends the liveness steps.
        camera.onFaceFrame(frame(40f, FaceDetection.SHAKE_HEAD))
        assertEquals(page.getString(R.string.face_identify_step_open_mouth), page.text(R.id.tv_face_identify_step))
        camera.onFaceFrame(frame(5f, FaceDetection.OPEN_MOUTH))

        assertTrue(idleUntil { page.shows(FaceIdentifyViewModel.FragmentTag.REVIEWING) })
        // Exactly one photo reaches the server for the finished check; reviewing it with true
        // moves the page on to REVIEWSUCCESS.
        assertEquals(1, FaceIdentifyServer.photosOf(me).size)
        assertTrue(FaceIdentifyServer.review(me, true))
        assertTrue(idleUntil { page.shows(FaceIdentifyViewModel.FragmentTag.REVIEWSUCCESS) })
    }

    @Test
    fun theHomeTipOpensAFailedIdentificationWhichCanBeRetried() {
        // Status 2 makes the page open on REVIEWFAIL.
        logIn(2)
        val main = openMain()
        // An unfinished real-person avatar mission is what makes the home tip appear.
        Sly.postMessage(MissionInfoUpdateMessage(SpfMission.QueryPersonaldataMissionResp().apply {
            realpersonAvatar = SpfMission.PersonaldataMission().apply { isFinish = false }
        }))
        assertTrue(idleUntil { main.findViewById<View>(R.id.home_face_identify_tips_view).isShown })
        idleUntil(steps = 6)
        main.findViewById<View>(R.id.face_identify_tip_go).performClick()
        val page = openedPage(main)
        assertTrue(idleUntil { page.shows(FaceIdentifyViewModel.FragmentTag.REVIEWFAIL) })
        idleUntil(steps = 6)
        // On REVIEWFAIL the same action button restarts the flow at START.
        page.findViewById<View>(R.id.tv_face_identify_action).performClick()
        assertTrue(idleUntil { page.shows(FaceIdentifyViewModel.FragmentTag.START) })
    }

    @Test
    fun theMeTabRowIsBlockedDuringACall() {
        logIn(0)
        val main = openMain()
        // Set before the click, so the row sees an active call; endCall clears it afterwards.
        VideoChatManager.getInstance().setLivingStatus(ChatLiveStatus.LIVING)
        clickMeRow(main, R.id.ll_face_identify)
        // The row only shows the in-call toast, so no intent is queued on the main activity.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "正在通话中，此功能暂无法使用" })
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun theMeTabCertificationRowOpensTheIdentificationPage() {
        logIn(0)
        val main = openMain()
        // The certification row opens the same page, at START for a status 0 user.
        clickMeRow(main, R.id.ll_identification)
        val page = openedPage(main)
        assertTrue(idleUntil { page.shows(FaceIdentifyViewModel.FragmentTag.START) })
    }
}
