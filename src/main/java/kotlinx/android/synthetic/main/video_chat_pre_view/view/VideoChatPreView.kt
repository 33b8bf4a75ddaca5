/*
 * View extensions for the video-chat preview's children, found with findViewById on every read, so
 * they must be called on the inflated preview or an ancestor of it. All of them are non-null;
 * iv_avatar and tv_nickname share names and ids with the nullable Fragment extensions of the
 * video-chat end screen.
 */
package kotlinx.android.synthetic.main.video_chat_pre_view.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvarex.girgir.video.videochat.view.FaceMaskStartView
import com.jxenternet.honeylove.R

val View.iv_background: ImageView get() = findViewById(R.id.iv_background)
val View.ll_close_camera_me: View get() = findViewById(R.id.ll_close_camera_me)
val View.fl_small: FrameLayout get() = findViewById(R.id.fl_small)
val View.view_base_line: View get() = findViewById(R.id.view_base_line)
val View.iv_minimize: ImageView get() = findViewById(R.id.iv_minimize)
/**
 * Same name and id as the end screen's Fragment.iv_avatar, but non-null and reached through a View
 * receiver.
 */
val View.iv_avatar: ImageView get() = findViewById(R.id.iv_avatar)
val View.tv_nickname: TextView get() = findViewById(R.id.tv_nickname)
val View.pre_chat_video_tips: TextView get() = findViewById(R.id.pre_chat_video_tips)
val View.chat_pre_face_mask_view: FaceMaskStartView get() = findViewById(R.id.chat_pre_face_mask_view)
val View.ll_make_money: LinearLayout get() = findViewById(R.id.ll_make_money)
val View.tv_make_money: TextView get() = findViewById(R.id.tv_make_money)
val View.ll_close: View get() = findViewById(R.id.ll_close)
val View.ll_camera: View get() = findViewById(R.id.ll_camera)
val View.ll_accept: LinearLayout get() = findViewById(R.id.ll_accept)
