/*
 * Extensions on View for the children of the IM keyboard layout. Each read calls findViewById on
 * the receiver, which searches the receiver and its descendants. They only find something when
 * called on the inflated keyboard view or an ancestor of it, and nothing is cached.
 */
package kotlinx.android.synthetic.main.layout_im_keyboard.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.commonresource.widget.emoji.FunViewEmoticons
import com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsEditText
import com.dorvarex.girgir.im.ui.chat.keyboard.record.FirstRecordView
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.FunViewTopic
import com.jxenternet.honeylove.R

val View.et_chat: EmoticonsEditText get() = findViewById(R.id.et_chat)
val View.fv_emotions: FunViewEmoticons get() = findViewById(R.id.fv_emotions)
val View.fv_record: FirstRecordView get() = findViewById(R.id.fv_record)
/**
 * Has the same name, and looks up the same id, as the chat screen's Fragment.fv_topic; the
 * receiver type picks which extension applies.
 */
val View.fv_topic: FunViewTopic get() = findViewById(R.id.fv_topic)
val View.im_game_list: RecyclerView get() = findViewById(R.id.im_game_list)
val View.ll_input: LinearLayout get() = findViewById(R.id.ll_input)
val View.ll_edit: LinearLayout get() = findViewById(R.id.ll_edit)
val View.tv_send: TextView get() = findViewById(R.id.tv_send)
/**
 * The properties from here to iv_gift_from_dialog are typed TextView. If an id is bound to another
 * widget class, reading it fails with ClassCastException.
 */
val View.iv_emoticons: TextView get() = findViewById(R.id.iv_emoticons)
val View.iv_audio: TextView get() = findViewById(R.id.iv_audio)
val View.iv_voice_call: TextView get() = findViewById(R.id.iv_voice_call)
val View.iv_video_call: TextView get() = findViewById(R.id.iv_video_call)
val View.iv_gift: TextView get() = findViewById(R.id.iv_gift)
val View.iv_more_game: TextView get() = findViewById(R.id.iv_more_game)
val View.iv_image: TextView get() = findViewById(R.id.iv_image)
val View.iv_image_from_dialog: TextView get() = findViewById(R.id.iv_image_from_dialog)
val View.iv_gift_from_dialog: TextView get() = findViewById(R.id.iv_gift_from_dialog)
val View.rl_function: View get() = findViewById(R.id.rl_function)
val View.time_limit_free_tip: View get() = findViewById(R.id.time_limit_free_tip)
