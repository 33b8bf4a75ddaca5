/*
 * Goes through view?, so it reads null instead of throwing when the fragment has no view.
 */
package kotlinx.android.synthetic.main.fmt_share

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jxenternet.honeylove.R

val Fragment.recyclerView: RecyclerView? get() = view?.findViewById(R.id.recyclerView)
