/*
 * Activity extensions for the main screen's views, each calling findViewById again on every read.
 * Read them only after setContentView, because findViewById finds nothing before the layout is
 * inflated.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dorvarex.girgir.framework.widget.tab.TabContainer
import com.jxenternet.honeylove.R

val Activity.vp_content: ViewPager get() = findViewById(R.id.vp_content)
val Activity.tabContainer: TabContainer get() = findViewById(R.id.tabContainer)
val Activity.free_vip_layout: FrameLayout get() = findViewById(R.id.free_vip_layout)
val Activity.vip_iv: ImageView get() = findViewById(R.id.vip_iv)
val Activity.vip_jump_tips_tv: TextView get() = findViewById(R.id.vip_jump_tips_tv)
