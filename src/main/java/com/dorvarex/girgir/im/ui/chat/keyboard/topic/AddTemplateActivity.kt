/*
 * Acts as a form over AddTemplateViewModel. A topic to edit arrives as protobuf bytes in the
 * intent, and fill copies it into the view model once. After that, the views are populated from
 * the view model's fields and observe its LiveData. The picture, video and audio slots each switch
 * between an add button and a shown item with a remove button as their LiveData becomes null or
 * not. submit copies the two text fields back, checks hasRequiredMedia, then edits or creates;
 * submitSuccess true closes the screen, and loading drives the progress UI.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.mediaservice.api.AudioRecordState
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.girgir.proto.nano.GirgirNotice
import com.google.protobuf.nano.MessageNano
import tv.athena.core.axis.Axis

/**
 * Creates a chat topic template (text, audio, picture, video) or edits/deletes the one it was started with,
 * through [AddTemplateViewModel]. A new one lists my stored templates; a tap opens one for editing.
 */
class AddTemplateActivity : BaseActivity() {

    companion object {
        private const val EXTRA_TOPIC = "topic"
        private const val MAX_RECORD_SECONDS = 60

        /** Opens the editor on [topic], or on a new template when it is null. */
        fun start(context: Context, topic: GirgirNotice.CustomizeImTopicV1? = null) {
            val intent = Intent(context, AddTemplateActivity::class.java)
            // The topic travels serialized with MessageNano.toByteArray and is parsed back in
            // onCreate with mergeFrom; no extra means a new template.
            topic?.let { intent.putExtra(EXTRA_TOPIC, MessageNano.toByteArray(it)) }
            // startActivity from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private lateinit var viewModel: AddTemplateViewModel
    private var recordStart = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.im_activity_add_template)
        viewModel = ViewModelProvider(this).get(AddTemplateViewModel::class.java)
        val topic = intent.getByteArrayExtra(EXTRA_TOPIC)?.let { MessageNano.mergeFrom(GirgirNotice.CustomizeImTopicV1(), it) }
        // Filling only on a fresh create keeps the view model's values, which survive
        // configuration changes, from being overwritten by the original topic.
        if (savedInstanceState == null && topic != null) fill(topic)

        // These views read the view model after fill, so an opened topic's title, name and text
        // appear.
        findViewById<TextView>(R.id.tv_title).setText(if (viewModel.isEditing()) R.string.chat_im_topic_edit_title else R.string.chat_im_topic_add_title)
        findViewById<EditText>(R.id.et_topic_name).setText(viewModel.topicName)
        findViewById<EditText>(R.id.et_topic_text).setText(viewModel.textTopic.value?.url)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_delete).apply {
            visibility = if (viewModel.isEditing()) View.VISIBLE else View.GONE
            setOnClickListener { viewModel.delTopic() }
        }
        findViewById<View>(R.id.tv_submit).setOnClickListener { submit() }
        initAudio()
        findViewById<View>(R.id.tv_pic_add).setOnClickListener { viewModel.pickMedia(this, 1) }
        // A tap on the picture previews it only when one is set.
        findViewById<View>(R.id.iv_pic).setOnClickListener { if (viewModel.picTopic.value != null) viewModel.previewPicture(this) }
        findViewById<View>(R.id.tv_pic_remove).setOnClickListener { viewModel.picTopic.value = null }
        findViewById<View>(R.id.tv_video_add).setOnClickListener { viewModel.pickMedia(this, 2) }
        findViewById<View>(R.id.iv_video).setOnClickListener { if (viewModel.videoTopic.value != null) viewModel.previewVideo(this) }
        findViewById<View>(R.id.tv_video_remove).setOnClickListener { viewModel.videoTopic.value = null }

        viewModel.picTopic.observe(this, Observer { showMedia(it, R.id.iv_pic, R.id.tv_pic_add, R.id.tv_pic_remove) })
        viewModel.videoTopic.observe(this, Observer { showMedia(it, R.id.iv_video, R.id.tv_video_add, R.id.tv_video_remove) })
        viewModel.loading.observe(this, Observer { if (it) showLoading() else hideLoading() })
        viewModel.submitSuccess.observe(this, Observer { if (it) finish() })
        // Only a new template lists the stored ones; tapping one opens another editor on top
        // through start.
        if (!viewModel.isEditing()) ChatRepository.queryCustomizeImTopicV1 { showMyTopics(it) }
    }

    /** Loads a stored template into the view model; its media counts as uploaded already. */
    private fun fill(topic: GirgirNotice.CustomizeImTopicV1) {
        viewModel.topicId = topic.id
        viewModel.topicName = topic.topicName
        // For an opened topic the text item is set even when textTopic is empty, so submit has an
        // item to write the edited text into; media items exist only for non-empty fields.
        viewModel.textTopic.value = MediaItem(1).apply { url = topic.textTopic }
        if (topic.audioTopic.isNotEmpty()) viewModel.audioTopic.value = MediaItem(2).apply {
            url = topic.audioTopic; remote = topic.audioTopic; duration = topic.audioDuration
        }
        if (topic.picTopic.isNotEmpty()) viewModel.picTopic.value = MediaItem(3).apply {
            url = topic.picTopic; remote = topic.picTopic; width = topic.picWidth; height = topic.picHeight
        }
        if (topic.videoTopic.isNotEmpty()) viewModel.videoTopic.value = MediaItem(4).apply {
            url = topic.videoTopic; remote = topic.videoTopic; coverUrl = topic.videoCover
            duration = topic.videoDuration; width = topic.videoWidth; height = topic.videoHeight
        }
    }

    private fun showMyTopics(topics: List<GirgirNotice.CustomizeImTopicV1>) {
        // The stored-topics query answers asynchronously, possibly after the screen has begun
        // finishing.
        if (isFinishing) return
        val row = findViewById<LinearLayout>(R.id.ll_my_topics)
        row.removeAllViews()
        topics.forEach { topic ->
            row.addView(TextView(this).apply {
                // The label falls back from name to text to id; e.g. an empty name and text show
                // the numeric id.
                text = topic.topicName.ifEmpty { topic.textTopic.ifEmpty { topic.id.toString() } }
                // Padding in raw pixels, not dp.
                setPadding(16, 16, 16, 16)
                setOnClickListener { start(this@AddTemplateActivity, topic) }
            })
        }
    }

    private fun initAudio() {
        val play = findViewById<ImageView>(R.id.iv_audio_play)
        val time = findViewById<TextView>(R.id.tv_audio_duration)
        val record = findViewById<TextView>(R.id.tv_audio_record)
        record.setOnClickListener { toggleRecord(record) }
        play.setOnClickListener { viewModel.toggleAudio(this, play, time) }
        findViewById<View>(R.id.tv_audio_remove).setOnClickListener {
            viewModel.stopAudio(this, play, time)
            viewModel.audioTopic.value = null
        }
        viewModel.audioTopic.observe(this, Observer {
            findViewById<View>(R.id.ll_audio).visibility = if (it == null) View.GONE else View.VISIBLE
            record.visibility = if (it == null) View.VISIBLE else View.GONE
            // Duration is shown in whole seconds, as "0s" when there is no audio.
            time.text = String.format("%ds", it?.duration ?: 0)
        })
    }

    /** Starts recording the audio part, or stops and keeps it. */
    private fun toggleRecord(button: TextView) {
        val media = Axis.getService(IMediaService::class.java) ?: return
        // The media service's recorder state, not a field here, decides stop versus start, so the
        // same button does both.
        if (media.getAudioRecorderState(this) == AudioRecordState.RECORDING) {
            media.stopAudioRecord(this) { file ->
                val seconds = ((SystemClock.elapsedRealtime() - recordStart) / 1000).toInt().coerceAtLeast(1)
                // Without a file path, the current audio item stays as it was.
                file.path?.let { path -> viewModel.audioTopic.value = MediaItem(2).apply { url = path; duration = seconds } }
            }
            return
        }
        media.startAudioRecord(this, "topic", MAX_RECORD_SECONDS, this, this) { state ->
            if (state == AudioRecordState.RECORDING) recordStart = SystemClock.elapsedRealtime()
            // Every state change resets the label: RECORDING shows the stop text, and any other
            // state shows the record text.
            button.setText(if (state == AudioRecordState.RECORDING) R.string.chat_im_topic_record_stop else R.string.chat_im_topic_record)
        }
    }

    private fun showMedia(item: MediaItem?, imageId: Int, addId: Int, removeId: Int) {
        val image = findViewById<ImageView>(imageId)
        // A cover is loaded when set (a video's uploaded cover); otherwise the item's url is
        // loaded.
        if (item == null) image.setImageDrawable(null) else GlideUtils.loadImage(image, item.coverUrl.ifEmpty { item.url })
        findViewById<View>(addId).visibility = if (item == null) View.VISIBLE else View.GONE
        findViewById<View>(removeId).visibility = if (item == null) View.GONE else View.VISIBLE
    }

    private fun submit() {
        viewModel.topicName = findViewById<EditText>(R.id.et_topic_name).text.toString()
        // The field's text is written back only when a text item exists.
        viewModel.textTopic.value?.url = findViewById<EditText>(R.id.et_topic_text).text.toString()
        // Missing required parts stop the submit with a toast, before any request is made.
        if (!viewModel.hasRequiredMedia()) {
            ToastUtil.showToastRes(R.string.chat_im_topic_empty)
            return
        }
        if (viewModel.isEditing()) viewModel.editTopicUnCheck() else viewModel.submitTopicUnCheck()
    }
}
