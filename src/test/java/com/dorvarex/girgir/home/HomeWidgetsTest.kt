/*
 * Exercises two home widgets outside any screen by setting each one as the content view of a
 * tracked plain Activity. The photo wall test fills a PhotoWallAdapter that starts with only the
 * ADD cell up to nine photos, deletes one through its view and then moves a row. The headline test
 * feeds HeadLineView an ordered map and checks the first entry's text and the sid handed to the
 * join listener.
 */
package com.dorvarex.girgir.home

import com.dorvarex.girgir.buildTracked
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.home.dynamic.publish.PhotoItemType.ADD
import com.dorvarex.girgir.home.dynamic.publish.PhotoItemType.PHOTO
import com.dorvarex.girgir.home.dynamic.publish.PhotoWallAdapter
import com.dorvarex.girgir.home.dynamic.publish.PhotoWallBeen
import com.dorvarex.girgir.home.page.home.views.HeadLineView
import com.girgir.proto.nano.RoomPlayCenter.HeadLineShowData
import com.jxenternet.honeylove.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The home widgets that no screen hosts yet, each in a plain activity. */
@RunWith(RobolectricTestRunner::class)
class HomeWidgetsTest {

    /**
     * A property initializer, so each test gets its own activity because JUnit creates a new
     * instance per test.
     */
    private val activity = buildTracked(Activity::class.java).setup().get()

    @Test
    fun photoWallHoldsNinePhotosGivesBackTheAddCellOnDeleteAndReorders() {
        // The wall starts with just the ADD cell, and adding at itemCount appends after it; at
        // nine photos the add cell is gone, so itemCount equals the photo count.
        val adapter = PhotoWallAdapter(arrayListOf(PhotoWallBeen(ADD, null)))
        val wall = RecyclerView(activity).apply { layoutManager = GridLayoutManager(activity, 3); this.adapter = adapter }
        activity.setContentView(wall)
        (1..9).forEach { adapter.addPhoto(PhotoWallBeen(PHOTO, "p$it"), adapter.itemCount) }
        assertEquals((1..9).map { "p$it" }, adapter.photos.map { it.url })
        assertEquals(9, adapter.itemCount)

        // Measure and layout bind the view holders, so the delete button at position 0 can be
        // found.
        wall.measure(0, 0); wall.layout(0, 0, 1080, 1920)
        // The click stand-in drops clicks in the first 500 ms of the (test) clock.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        // Deleting the first photo drops p1 and brings the ADD cell back at position 0, since the
        // wall holds fewer than nine photos again.
        wall.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_delete).performClick()
        assertEquals(ADD, adapter.getPhoto(0).type)
        assertEquals((2..9).map { "p$it" }, adapter.photos.map { it.url })

        // Worked move: with ADD at 0 and p2 at 1, moving row 1 to 3 lifts p2 out and reinserts it
        // after p3 and p4, giving p3, p4, p2, then p5 to p9.
        adapter.onRowMoved(1, 3)
        assertEquals(listOf("p3", "p4", "p2") + (5..9).map { "p$it" }, adapter.photos.map { it.url })
    }

    @Test
    fun headlineShowsTheFirstEntryAndJoinsItsRoom() {
        val headline = HeadLineView(activity, null)
        activity.setContentView(headline)
        var joined = 0L
        headline.setOnJoinRoomClickListener(object : HeadLineView.Companion.OnJoinRoomClickListener {
            override fun onClick(bindSid: Long) { joined = bindSid }
            override fun onQuestionClick() {}
        })
        fun entry(sid: Long, text: String) = HeadLineShowData().apply { this.sid = sid; content = text }
        // A LinkedHashMap keeps insertion order, so entry 1 is the one shown and its sid 11 is
        // what the click passes on.
        headline.setupData(linkedMapOf(1 to entry(11L, "first"), 2 to entry(22L, "second")))
        val content = headline.findViewById<TextView>(R.id.head_line_content)
        assertEquals("first", content.text.toString())
        headline.performClick()
        assertEquals(11L, joined)
    }
}
