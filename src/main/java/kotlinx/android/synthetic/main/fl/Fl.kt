/*
 * Activity extensions for a list screen's RecyclerView, back button and SmartRefreshLayout, found
 * by id on each read. iv_back shares its name with the chat Fragment extension; the import decides
 * which is used.
 */
package kotlinx.android.synthetic.main.fl

import android.app.Activity
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.jxenternet.honeylove.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

val Activity.rv_list: RecyclerView get() = findViewById(R.id.rv_list)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.refresh_layout: SmartRefreshLayout get() = findViewById(R.id.refresh_layout)
