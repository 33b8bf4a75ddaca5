/*
 * Views of the video-chat end screen on a Fragment, each found through view?. Every property is
 * therefore nullable and reads null, instead of throwing, when the fragment has no view, e.g.
 * after onDestroyView. The lookup is repeated on each read.
 */
package kotlinx.android.synthetic.main.fragment_videochat_end

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jxenternet.honeylove.R

val Fragment.iv_avatar: ImageView? get() = view?.findViewById(R.id.iv_avatar)
val Fragment.tv_nickname: TextView? get() = view?.findViewById(R.id.tv_nickname)
val Fragment.tv_end_follow: TextView? get() = view?.findViewById(R.id.tv_end_follow)
val Fragment.tv_duration: TextView? get() = view?.findViewById(R.id.tv_duration)
val Fragment.tv_income_tips: TextView? get() = view?.findViewById(R.id.tv_income_tips)
val Fragment.iv_money_type: ImageView? get() = view?.findViewById(R.id.iv_money_type)
val Fragment.tv_income: TextView? get() = view?.findViewById(R.id.tv_income)
val Fragment.tv_end_close: TextView? get() = view?.findViewById(R.id.tv_end_close)
