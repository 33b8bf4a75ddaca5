/*
 * Fragment extensions for the intimate-session list: the list itself, an empty/retry state and the
 * order-by controls. Each read calls requireView().findViewById, so nothing is cached, and a read
 * outside the fragment's view lifetime throws IllegalStateException.
 */
package kotlinx.android.synthetic.main.fragment_intimate_session

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.widget.EmptyListRetryContent
import com.jxenternet.honeylove.R

val Fragment.rv_intimate_session: RecyclerView get() = requireView().findViewById(R.id.rv_intimate_session)
val Fragment.empty_list_retry: EmptyListRetryContent get() = requireView().findViewById(R.id.empty_list_retry)
/**
 * ll_orderby, ll_orderby_option and iv_orderby are typed as plain View, so callers can only toggle
 * visibility or attach listeners without a cast.
 */
val Fragment.ll_orderby: View get() = requireView().findViewById(R.id.ll_orderby)
val Fragment.ll_orderby_option: View get() = requireView().findViewById(R.id.ll_orderby_option)
val Fragment.iv_orderby: View get() = requireView().findViewById(R.id.iv_orderby)
val Fragment.tv_orderby_select: TextView get() = requireView().findViewById(R.id.tv_orderby_select)
val Fragment.tv_orderby_updatetime: TextView get() = requireView().findViewById(R.id.tv_orderby_updatetime)
val Fragment.tv_orderby_itnimate: TextView get() = requireView().findViewById(R.id.tv_orderby_itnimate)
