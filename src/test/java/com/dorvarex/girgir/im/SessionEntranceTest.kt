/*
 * Tests the entrance rows that sit above the sessions in the message tab's all-sessions list. Each
 * test seeds the backend replacement with a visit, a like, an ad entrance or a gender change,
 * opens the message tab, and finds the entrance row by a view it contains. It then taps the row
 * and checks the started activity, and where the row shows a marker it checks that the marker
 * clears after opening.
 */
package com.dorvarex.girgir.im

import com.dorvarex.girgir.launchMain
import com.dorvarex.girgir.logInWithUsers
import com.dorvarex.girgir.testUser
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.commonresource.widget.HomeBannerView
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.home.event.MainTabSelectEvent
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.Session
import com.dorvarex.girgir.im.ui.foryouheartbeat.ForYouHeartBeatActivity
import com.dorvarex.girgir.im.ui.session.recentvisitor.RecentVisitorActivity
import com.dorvarex.girgir.im.ui.session.unrecievereply.UnRecieveReplySessionActivity
import com.girgir.proto.nano.GirgirUser
import com.jxenternet.honeylove.R
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.baseservice.backend.RelationServer
import com.yy.platform.loginlite.AuthCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.sly.Sly

/** The entrance rows above the sessions of the message tab, fed by the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class SessionEntranceTest {

    private val phone = "13700000001"
    private val me get() = AuthCore.uidOf(phone)

    @Before
    fun logIn() = logInWithUsers(phone, testUser(me, "Me", 1), testUser(5001L, "Alice", 0))

    /**
     * Launches the main screen, then posts a tab selection event to switch to the message tab.
     */
    private fun openImTab(): MainActivity = launchMain().also { Sly.postMessage(MainTabSelectEvent("im")) }

    /** The first row of the all-sessions list holding a view of [id] that passes [test]. */
    private fun row(main: MainActivity, id: Int, test: (View) -> Boolean = { true }): View? {
        // Null until the list exists, so callers polling with idleUntil simply keep waiting.
        val list = main.findViewById<RecyclerView>(R.id.rv_all_session) ?: return null
        // Lays the list out by hand so that its children exist to be searched.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { r -> r.findViewById<View>(id)?.let(test) == true }
    }

    @Test
    fun visitRecordRowShowsNewVisitsAndOpensTheVisitors() {
        // One recorded visit to me is what gives the visitor row its red dot.
        Backend.addVisit(5001L, me)
        val main = openImTab()
        // The red dot also identifies the visitor row, so the row is found by that view.
        val red = { row(main, R.id.vw_red)?.findViewById<View>(R.id.vw_red)?.visibility }
        assertTrue(idleUntil { red() == View.VISIBLE })
        assertEquals("ta们都对你很感兴趣哦", row(main, R.id.vw_red)!!.findViewById<TextView>(R.id.tv_content).text.toString())

        idleUntil(10)
        // Idles first, then opens the visitors; after that the red dot is expected to clear.
        row(main, R.id.vw_red)!!.performClick()
        assertEquals(RecentVisitorActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(idleUntil { red() == View.GONE })
    }

    @Test
    fun heartBeatRowCountsNewLikesAndOpensTheLikers() {
        // One like to me, so the heart-beat row's count should read 1.
        RelationServer.addLike(5001L, me)
        val main = openImTab()
        // The heart-beat row is picked by its title text, since other entrance rows share the
        // title view.
        val title = { row(main, R.id.tv_entrance_title) { (it as TextView).text == main.getString(R.string.im_session_heart_beat) } }
        assertTrue(idleUntil { title()?.findViewById<TextView>(R.id.tv_entrance_count)?.text == "1" })

        idleUntil(10)
        title()!!.performClick()
        assertEquals(ForYouHeartBeatActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(idleUntil { title()?.findViewById<View>(R.id.tv_entrance_count)?.visibility == View.GONE })
    }

    @Test
    fun bannerRowShowsTheAdEntrancesAndATapOpensItsLink() {
        // Only the entrance list is set, with one ad whose link is the visitor URI, so a tap
        // should open the visitors screen.
        Backend.setIndexConfig(null, listOf(GirgirUser.EntranceInfo().apply { iconUrl = "http://img/ad"; skipUrl = "urigo://visitor" }))
        val main = openImTab()
        val banner = { row(main, R.id.hbv_session)?.findViewById<HomeBannerView>(R.id.hbv_session) }
        // The banner holds one child per entrance.
        assertTrue(idleUntil { banner()?.childCount == 1 })

        idleUntil(10)
        (banner() as ViewGroup).getChildAt(0).performClick()
        assertEquals(RecentVisitorActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun becomingFemaleMovesUnansweredSessionsBehindTheUnreceivedReplyRow() {
        val main = openImTab()
        // Lets the tab load before the session is inserted.
        idleUntil(5)
        IMDataRepository.insertSession(Session(5001L, sendMsgNum = 1, updateTime = 1000))
        assertTrue(idleUntil { row(main, R.id.tv_session_name) != null })
        assertEquals(null, row(main, R.id.iv_official_recommend))

        // After switching me to gender 0 the named row disappears and the unreceived-reply row
        // takes its place; tapping that row opens the list of those sessions.
        Backend.changeGender(me, 0)
        assertTrue(idleUntil { row(main, R.id.tv_session_name) == null && row(main, R.id.iv_official_recommend) != null })
        idleUntil(10)
        row(main, R.id.iv_official_recommend)!!.performClick()
        assertEquals(UnRecieveReplySessionActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
