/*
 * Fragment property extensions that find the chat layout's views by id each time they are read;
 * nothing is cached, so every read searches the view tree again. They go through requireView,
 * which throws IllegalStateException when the fragment has no view, e.g. before onCreateView
 * returns or after onDestroyView. The generic result of findViewById is cast to the declared
 * property type. An id whose view is a different class fails with ClassCastException on the first
 * read.
 */
package kotlinx.android.synthetic.main.activity_chat

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.widget.banner.ConvenientBanner
import com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsKeyBoard
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.FunViewTopic
import com.dorvarex.girgir.im.ui.widget.GuardView
import com.dorvarex.girgir.im.ui.widget.IMKeyBoardOutFunctionView
import com.dorvarex.girgir.im.ui.widget.MarqueeTextView
import com.jxenternet.honeylove.R
import com.opensource.svgaplayer.SVGAImageView

/**
 * Has the same name as the Activity extension in the fl package. The receiver type, and which
 * package is imported, decide which one a call reaches.
 */
val Fragment.iv_back: ImageView get() = requireView().findViewById(R.id.iv_back)
val Fragment.iv_chat_menu: ImageView get() = requireView().findViewById(R.id.iv_chat_menu)
val Fragment.iv_bg: ImageView get() = requireView().findViewById(R.id.iv_bg)
val Fragment.civ_target: ImageView get() = requireView().findViewById(R.id.civ_target)
val Fragment.civ_self: ImageView get() = requireView().findViewById(R.id.civ_self)
val Fragment.iv_anim_heartbeat: ImageView get() = requireView().findViewById(R.id.iv_anim_heartbeat)
val Fragment.iv_anim_heartbeat2: ImageView get() = requireView().findViewById(R.id.iv_anim_heartbeat2)
/**
 * The containers from here to ll_progress are typed as plain View, so only View members such as
 * visibility and click listeners are reachable without a cast.
 */
val Fragment.rl_tool: View get() = requireView().findViewById(R.id.rl_tool)
val Fragment.ll_intimate_value: View get() = requireView().findViewById(R.id.ll_intimate_value)
val Fragment.iv_profile_card: View get() = requireView().findViewById(R.id.iv_profile_card)
val Fragment.iv_user_hide_online_status: View get() = requireView().findViewById(R.id.iv_user_hide_online_status)
val Fragment.ll_anti_fraud_tips: View get() = requireView().findViewById(R.id.ll_anti_fraud_tips)
val Fragment.iv_anti_fraud_close: View get() = requireView().findViewById(R.id.iv_anti_fraud_close)
val Fragment.im_activities_banner_container: View get() = requireView().findViewById(R.id.im_activities_banner_container)
val Fragment.im_activities_banner_close: View get() = requireView().findViewById(R.id.im_activities_banner_close)
val Fragment.ll_anti_and_progress: View get() = requireView().findViewById(R.id.ll_anti_and_progress)
val Fragment.ll_progress: View get() = requireView().findViewById(R.id.ll_progress)
val Fragment.tv_title: TextView get() = requireView().findViewById(R.id.tv_title)
val Fragment.tv_award: TextView get() = requireView().findViewById(R.id.tv_award)
val Fragment.tv_progress: TextView get() = requireView().findViewById(R.id.tv_progress)
val Fragment.tv_intimate_value: TextView get() = requireView().findViewById(R.id.tv_intimate_value)
val Fragment.tv_intimate_temp: TextView get() = requireView().findViewById(R.id.tv_intimate_temp)
val Fragment.tv_lovers_avatar_tips: TextView get() = requireView().findViewById(R.id.tv_lovers_avatar_tips)
val Fragment.tv_msg_num: TextView get() = requireView().findViewById(R.id.tv_msg_num)
val Fragment.tv_anti_fraud_tips: MarqueeTextView get() = requireView().findViewById(R.id.tv_anti_fraud_tips)
val Fragment.rv_chat: RecyclerView get() = requireView().findViewById(R.id.rv_chat)
/**
 * The star projection leaves the banner's item type unknown here, so callers cannot pass typed
 * pages through this property without a cast.
 */
val Fragment.im_activities_banner: ConvenientBanner<*> get() = requireView().findViewById(R.id.im_activities_banner)
val Fragment.svga_intimate: SVGAImageView get() = requireView().findViewById(R.id.svga_intimate)
val Fragment.pb_intimate: ProgressBar get() = requireView().findViewById(R.id.pb_intimate)
val Fragment.imKeyBoardOutFunctionView: IMKeyBoardOutFunctionView get() = requireView().findViewById(R.id.imKeyBoardOutFunctionView)
val Fragment.gv_guard: GuardView get() = requireView().findViewById(R.id.gv_guard)
val Fragment.keyboard: EmoticonsKeyBoard get() = requireView().findViewById(R.id.keyboard)
/**
 * The View extension in layout_im_keyboard.view has the same name and looks up the same id. On a
 * Fragment this one applies; on a View receiver, that one does.
 */
val Fragment.fv_topic: FunViewTopic get() = requireView().findViewById(R.id.fv_topic)
