/*
 * Search screen view lookups on an Activity, repeated on every read. Five of them are nullable, so
 * callers must handle a missing view with ?. or a null check. main_search_input and loading are
 * non-null and assume the views exist.
 */
package kotlinx.android.synthetic.main.activity_search_hot_music

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jxenternet.honeylove.R

val Activity.main_search_input: EditText get() = findViewById(R.id.main_search_input)
val Activity.song_search_list: RecyclerView? get() = findViewById(R.id.song_search_list)
val Activity.search_back: View? get() = findViewById(R.id.search_back)
val Activity.search_cancel: View? get() = findViewById(R.id.search_cancel)
val Activity.loading: View get() = findViewById(R.id.loading)
val Activity.search_iv_music_empty_icon: ImageView? get() = findViewById(R.id.search_iv_music_empty_icon)
val Activity.search_tv_music_empty_tip: TextView? get() = findViewById(R.id.search_tv_music_empty_tip)
