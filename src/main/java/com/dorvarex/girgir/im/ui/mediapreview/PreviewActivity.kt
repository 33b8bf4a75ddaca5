/*
 * Pages through chat pictures and videos. `start` puts the non-null entries and a start index into
 * the intent, and `onCreate` reads them back. The pager adapter builds a `VideoView` or an
 * `ImageView` per page and records each live video in `videoViews` by position. Page selection
 * uses that map to play the current video and pause the rest. `destroyItem` and `onDestroy` stop
 * playback.
 */
package com.dorvarex.girgir.im.ui.mediapreview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.jxenternet.honeylove.R

/** Full-screen preview of chat pictures and videos; swipes between the entries, a tap closes it. */
class PreviewActivity : BaseActivity() {

    private var entries: List<MediaEntry> = emptyList()
    /**
     * Holds only video pages that are currently instantiated, keyed by page position;
     * `destroyItem` removes them.
     */
    private val videoViews = HashMap<Int, VideoView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.im_activity_preview)
        @Suppress("UNCHECKED_CAST")
        entries = (intent.getSerializableExtra(EXTRA_LIST) as? ArrayList<MediaEntry>) ?: arrayListOf()
        val pager = findViewById<ViewPager>(R.id.vp_preview)
        val index = findViewById<TextView>(R.id.tv_preview_index)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = entries.size
            override fun isViewFromObject(view: View, obj: Any) = view == obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val entry = entries[position]
                val view = if (entry.isVideo) {
                    VideoView(container.context).also {
                        // A null url becomes an empty path.
                        it.setVideoPath(entry.url ?: "")
                        videoViews[position] = it
                    }
                } else {
                    ImageView(container.context).also {
                        it.scaleType = ImageView.ScaleType.FIT_CENTER
                        // A non-empty `coverUrl` is used first; otherwise `coverThumUrl`, which
                        // may be null.
                        GlideUtils.loadImage(it, entry.coverUrl?.takeIf { url -> url.isNotEmpty() } ?: entry.coverThumUrl)
                    }
                }
                view.setOnClickListener { finish() }
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // Reaching the first shown page does not go through `onPageSelected`, so a video
                // there is started here. Neighbouring video pages stay stopped.
                if (position == pager.currentItem) videoViews[position]?.start()
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                // `remove` returns null for picture pages, so only video pages are stopped.
                videoViews.remove(position)?.stopPlayback()
                container.removeView(obj as View)
            }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                index.text = "${position + 1}/${entries.size}"
                // Only the selected page's video plays; every other live video is paused.
                videoViews.forEach { (page, video) -> if (page == position) video.start() else video.pause() }
            }
        })
        // Keeps the index inside the list: 5 with 3 entries gives 2, -1 gives 0, and an empty list
        // gives 0.
        val start = intent.getIntExtra(EXTRA_INDEX, 0).coerceIn(0, maxOf(entries.size - 1, 0))
        pager.currentItem = start
        // Set directly because moving to page 0, where the pager already is, does not fire
        // `onPageSelected`.
        index.text = "${start + 1}/${entries.size}"
    }

    override fun onDestroy() {
        // Stops any video pages still tracked when the activity goes away.
        videoViews.values.forEach { it.stopPlayback() }
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_LIST = "media_list"
        private const val EXTRA_INDEX = "media_index"

        /**
         * `ArrayList` is used because it is `Serializable`, which `putExtra` needs. A context that
         * is not an `Activity` needs `FLAG_ACTIVITY_NEW_TASK` to start one.
         */
        fun start(context: Context, list: List<MediaEntry?>, index: Int) {
            val intent = Intent(context, PreviewActivity::class.java)
                .putExtra(EXTRA_LIST, ArrayList(list.filterNotNull()))
                .putExtra(EXTRA_INDEX, index)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Same as `start`.
         */
        fun launch(context: Context, list: List<MediaEntry?>, index: Int) = start(context, list, index)
    }
}
