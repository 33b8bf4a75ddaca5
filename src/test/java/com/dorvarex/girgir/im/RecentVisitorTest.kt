/*
 * Tests the recent visitors screen. openVisitors logs me in with a given gender, adds five
 * visitors of the other gender with a visit to me each, then opens the visitor URI from the main
 * screen and builds the activity that was started. rows() lists what the screen shows by user
 * name, reporting "group" for any row without a name view. The tests cover the gated view for a
 * male non-VIP user, the full view for a female user, and the dialog shown when VIP status
 * arrives.
 */
package com.dorvarex.girgir.im

import com.dorvarex.girgir.buildTracked
import com.dorvarex.girgir.launchMain
import com.dorvarex.girgir.logInWithUsers
import com.dorvarex.girgir.testUser
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.im.ui.session.recentvisitor.RecentVisitorActivity
import com.dorvarex.girgir.im.ui.session.recentvisitor.VipPaySuccessDialog
import com.dorvarex.girgir.revenue.api.vip.VipChangeEvent
import com.dorvarex.girgir.schemalaunch.GirgirUriConstant
import com.dorvarex.girgir.schemalaunch.IUriService
import com.girgir.proto.nano.GirgirVip
import com.jxenternet.honeylove.R
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.loginlite.AuthCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

/** Recent visitors (urigo://visitor): visits from the backend replacement behind the VIP gate. */
@RunWith(RobolectricTestRunner::class)
class RecentVisitorTest {

    private val phone = "13700000001"
    private val me get() = AuthCore.uidOf(phone)

    private fun openVisitors(gender: Int): RecentVisitorActivity {
        // With gender 0 or 1, 1 - gender gives the other value, so every visitor is of the
        // opposite gender.
        logInWithUsers(phone, testUser(me, "Me", gender), *(1..5).map { testUser(6000L + it, "V$it", 1 - gender) }.toTypedArray())
        (1..5).forEach { Backend.addVisit(6000L + it, me) }
        // from the main screen, as the session list's visitor row does
        val main = launchMain()
        // Opens the screen through the URI service, as the entry row does, rather than starting
        // the activity directly.
        Axis.getService(IUriService::class.java)!!.handlerUri(GirgirUriConstant.VISTOR.value)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(RecentVisitorActivity::class.java.name, intent.component!!.className)
        return buildTracked(RecentVisitorActivity::class.java, intent).setup().get()
    }

    private fun rows(activity: RecentVisitorActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recycleView)
        // A tall layout so that every row gets laid out and counted.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map {
            // Rows without a name view are counted as the group row.
            list.getChildAt(it).findViewById<TextView>(R.id.user_name)?.text?.toString() ?: "group"
        }
    }

    @Test
    fun nonVipMaleSeesThreeVisitorsAndTheGroupRow() {
        val activity = openVisitors(gender = 1)
        assertTrue(idleUntil { rows(activity).size == 4 })
        val shown = rows(activity)
        // Which three visitors are shown is not fixed, so each is only matched against the five
        // names.
        assertTrue(shown.take(3).all { it.matches(Regex("V[1-5]")) })
        assertEquals("group", shown[3])
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_recent_visitor_check).visibility)

        // a visitor row opens the chat with that visitor
        idleUntil(10)
        // The first row is a visitor row, since the group row comes fourth.
        activity.findViewById<RecyclerView>(R.id.recycleView).getChildAt(0).performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
    }

    @Test
    fun femaleUserSeesAllVisitors() {
        val activity = openVisitors(gender = 0)
        assertTrue(idleUntil { rows(activity).size == 5 })
        assertTrue("group" !in rows(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_recent_visitor_check).visibility)
    }

    @Test
    fun becomingVipShowsTheSuccessDialog() {
        val activity = openVisitors(gender = 1)
        // Posts a VIP change to level 1 straight onto Sly, as a completed purchase would.
        Sly.postMessage(VipChangeEvent(GirgirVip.VipLevelInfo().apply { vipLevel = 1 }))
        assertTrue(idleUntil { activity.supportFragmentManager.fragments.any { it is VipPaySuccessDialog } })
    }
}
