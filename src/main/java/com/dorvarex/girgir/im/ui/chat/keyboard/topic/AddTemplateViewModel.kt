/*
 * Holds the state of a chat-template editor with four slots, text, audio, picture and video, each
 * a LiveData that is null while empty, and turns them into an add, edit or delete request. Picking
 * media goes through a storage-permission check and the image picker. The album mode saved in
 * pickMedia decides in onMediaPicked which slot is filled. Submitting first uploads every filled
 * media slot whose remote is still empty, writing the returned URLs back into the same MediaItem
 * objects. The request is built only after all uploads finish. The audio slot can also be played
 * back, with isPlaying shared between toggleAudio, stopAudio and the player callbacks.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic

import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.girgir.proto.nano.GirgirNotice
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.VideoUtil
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.im.data.entity.AudioInfo
import com.dorvarex.girgir.im.data.entity.ImageInfo
import com.dorvarex.girgir.im.data.entity.VideoInfo
import com.dorvarex.girgir.im.ui.mediapreview.MediaEntry
import com.dorvarex.girgir.im.ui.mediapreview.PreviewActivity
import com.dorvarex.girgir.im.util.ImUploadUtil
import com.dorvarex.girgir.mediaservice.api.AudioPlayStateListener
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.imagepicker.image.custom.CallBackRepository
import com.yy.imagepicker.image.custom.ImagePickerUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

class AddTemplateViewModel : ViewModel() {

    interface OpenAlbumType {
        companion object
    }

    var pending = false
    /**
     * -1 marks a new template; isEditing, delTopic and the edit request all depend on it being set
     * to the server id before use.
     */
    var topicId: Long = -1L
    /**
     * hasRequiredMedia passes once at least this many slots are filled.
     */
    private var requiredCount = 1
    var topicName = ""

    /**
     * Only the text slot starts with an item; the media slots stay null until onMediaPicked fills
     * them.
     */
    val textTopic = MutableLiveData<MediaItem?>(MediaItem(1))
    val audioTopic = MutableLiveData<MediaItem?>(null)
    val picTopic = MutableLiveData<MediaItem?>(null)
    val videoTopic = MutableLiveData<MediaItem?>(null)
    /**
     * loading is raised before network work and cleared in every callback and early return;
     * submitSuccess is set true after a successful add, edit or delete alike.
     */
    val loading = MutableLiveData(false)
    val submitSuccess = MutableLiveData(false)

    fun isEditing() = topicId != -1L

    // 1 opens the album for pictures, any other value for videos
    private var albumType = 1

    /**
     * Flipped to true before playback starts and back to false by stopAudio or the player's
     * complete and cancel callbacks, so the next toggle picks the opposite action.
     */
    private var isPlaying = false

    /**
     * A null slot passes because null?.isEmpty() == true is false; only a present item whose
     * remote is still empty fails. For example, audio null and picture with remote "" gives false.
     */
    private fun hasAllRemoteUrl(): Boolean {
        if (audioTopic.value?.remote?.isEmpty() == true ||
            picTopic.value?.remote?.isEmpty() == true ||
            videoTopic.value?.remote?.isEmpty() == true
        ) {
            return false
        }
        return true
    }

    /**
     * Text counts only when its url is non-empty, while a media slot counts just by being
     * non-null. For example, text url "" plus a picked picture gives count 1, which meets
     * requiredCount 1.
     */
    fun hasRequiredMedia(): Boolean {
        var count = 0
        if (textTopic.value?.url?.isNotEmpty() == true) {
            count++
        }
        if (audioTopic.value != null) {
            count++
        }
        if (picTopic.value != null) {
            count++
        }
        if (videoTopic.value != null) {
            count++
        }
        return count >= requiredCount
    }

    // 新建模板
    fun submitTopicUnCheck() {
        loading.value = true
        viewModelScope.launch {
            // One Deferred per started upload; all are awaited before the check below so every
            // remote field has been written.
            val uploadTaskList = ArrayList<Deferred<Any?>>()
            audioTopic.value?.apply {
                // Items that already have a remote URL, such as ones kept from an earlier upload,
                // are not sent again.
                if (remote.isEmpty()) {
                    upLoadInner(this, uploadTaskList, this@launch)
                }
            }
            picTopic.value?.apply {
                if (remote.isEmpty()) {
                    upLoadInner(this, uploadTaskList, this@launch)
                }
            }
            videoTopic.value?.apply {
                if (remote.isEmpty()) {
                    upLoadInner(this, uploadTaskList, this@launch)
                }
            }
            uploadTaskList.forEach {
                it.await()
            }
            KLog.i("AddTemplateActivity", "upDataFinish ： audio：${audioTopic.value} pic：${picTopic.value} video：${videoTopic.value}")
            // A failed upload leaves remote as "", so one failure aborts the whole submit and no
            // request is sent.
            if (!hasAllRemoteUrl()) {
                loading.value = false
                ToastUtil.showToast("上传模板失败，请重试")
                return@launch
            }
            // Empty slots are sent as "" and 0 rather than being left out.
            val req = GirgirNotice.AddCustomizeImTopicV1Req()
            req.topicName = topicName
            req.textTopic = textTopic.value?.url ?: ""
            req.audioTopic = audioTopic.value?.remote ?: ""
            req.audioDuration = audioTopic.value?.duration ?: 0
            req.picTopic = picTopic.value?.remote ?: ""
            req.picWidth = picTopic.value?.width ?: 0
            req.picHeight = picTopic.value?.height ?: 0
            req.videoTopic = videoTopic.value?.remote ?: ""
            req.videoCover = videoTopic.value?.coverUrl ?: ""
            req.videoDuration = videoTopic.value?.duration ?: 0
            req.videoWidth = videoTopic.value?.width ?: 0
            req.videoHeight = videoTopic.value?.height ?: 0
            // loading is cleared on both outcomes; on failure the server's description is shown as
            // the toast.
            ChatRepository.addCustomizeImTopicV1(req) {
                    success, decs ->
                loading.value = false
                if (success) {
                    ToastUtil.showToast("新增模板成功")
                    submitSuccess.value = true
                } else {
                    ToastUtil.showToast(decs)
                }
            }
        }
    }

    // 编辑模板
    fun editTopicUnCheck() {
        loading.value = true
        viewModelScope.launch {
            val uploadTaskList = ArrayList<Deferred<Any?>>()
            audioTopic.value?.apply {
                if (remote.isEmpty()) {
                    upLoadInner(this, uploadTaskList, this@launch)
                }
            }
            picTopic.value?.apply {
                if (remote.isEmpty()) {
                    upLoadInner(this, uploadTaskList, this@launch)
                }
            }
            videoTopic.value?.apply {
                if (remote.isEmpty()) {
                    upLoadInner(this, uploadTaskList, this@launch)
                }
            }
            uploadTaskList.forEach {
                it.await()
            }
            KLog.i("AddTemplateActivity", "upDataFinish： audio：${audioTopic.value} pic：${picTopic.value} video：${videoTopic.value}")
            if (!hasAllRemoteUrl()) {
                loading.value = false
                ToastUtil.showToast("上传模板失败，请重试")
                return@launch
            }
            val req = GirgirNotice.EditCustomizeImTopicV1Req()
            // Requires topicId to hold the template's id; left at -1 it would be sent as is.
            req.id = topicId
            req.topicName = topicName
            req.textTopic = textTopic.value?.url ?: ""
            req.audioTopic = audioTopic.value?.remote ?: ""
            req.audioDuration = audioTopic.value?.duration ?: 0
            req.picTopic = picTopic.value?.remote ?: ""
            req.picWidth = picTopic.value?.width ?: 0
            req.picHeight = picTopic.value?.height ?: 0
            req.videoTopic = videoTopic.value?.remote ?: ""
            req.videoCover = videoTopic.value?.coverUrl ?: ""
            req.videoDuration = videoTopic.value?.duration ?: 0
            req.videoWidth = videoTopic.value?.width ?: 0
            req.videoHeight = videoTopic.value?.height ?: 0
            ChatRepository.editCustomizeImTopic(req) { success, des ->
                loading.value = false
                if (success) {
                    ToastUtil.showToast("保存模板成功")
                    submitSuccess.value = true
                } else {
                    ToastUtil.showToast(des)
                }
            }
        }
    }

    /**
     * Appends at most one Deferred per call, chosen by item.type; any other type, such as the text
     * slot, adds nothing. Each task writes its result back into the same item that hasAllRemoteUrl
     * and the request builders read later.
     */
    private fun upLoadInner(item: MediaItem, uploadTaskList: ArrayList<Deferred<Any?>>, scope: CoroutineScope) {
        val w: Int
        val h: Int
        when (item.type) {
            // audio
            2 -> {
                // Audio upload runs on the IO dispatcher; the picture and video tasks below
                // inherit the dispatcher of the scope passed in.
                uploadTaskList.add(scope.async(Dispatchers.IO) {
                    val result = ImUploadUtil.uploadImAudio(AudioInfo(item.url, item.duration, false))
                    item.remote = result?.url ?: ""
                })
            }
            // picture
            3 -> {
                uploadTaskList.add(scope.async() {
                    val result = ImUploadUtil.uploadImPicV1(ImageInfo(item.url, null, item.width, item.height, null))
                    // For pictures the thumbUrl of the result is what gets stored as remote.
                    item.remote = result?.thumbUrl ?: ""
                })
            }
            // video
            4 -> {
                // Video metadata is read on the calling thread before the async task starts.
                val pictureInfo = VideoUtil.getVideoMeta(item.url)
                // A rotation of 90 or 270 swaps the sides, so a 1920x1080 clip rotated 90 is
                // uploaded as 1080x1920; with no metadata the item's own size is used.
                if (pictureInfo?.rotation == 90 || pictureInfo?.rotation == 270){
                    w = pictureInfo.height
                    h = pictureInfo.width
                } else {
                    w = pictureInfo?.width ?: item.width
                    h = pictureInfo?.height ?: item.height
                }
                uploadTaskList.add(scope.async() {
                    // No cover is supplied; the cover URL comes back from the upload result
                    // instead.
                    val videoInfo = VideoInfo(videoPath = item.url, coverPath = "", videoWidth = w, videoHeight = h)
                    val uploadResult = ImUploadUtil.uploadImVideo(videoInfo)
                    item.coverUrl = uploadResult?.coverUrl ?: ""
                    // A null result leaves both coverUrl and remote as "", which hasAllRemoteUrl
                    // then reports as a failure.
                    item.remote = uploadResult?.videoUrl ?: ""
                })
            }
        }
    }

    /**
     * Does nothing for an unsaved template; on success it raises submitSuccess, the same signal
     * used for add and edit.
     */
    fun delTopic() {
        if (!isEditing()) return
        loading.value = true
        ChatRepository.delCustomizeImTopicV1(topicId) { success ->
            loading.value = false
            if (success) {
                ToastUtil.showToast("删除模板成功")
                submitSuccess.value = true
            } else {
                ToastUtil.showToast("删除模板失败，请重试")
            }
        }
    }

    /**
     * Plays the local url, not the uploaded remote, and does nothing while the audio slot is
     * empty.
     */
    fun toggleAudio(viewLifecycleOwner: LifecycleOwner, imageView: ImageView, timeView: TextView) {
        if (audioTopic.value == null) {
            return
        }
        if (isPlaying) {
            stopAudio(viewLifecycleOwner, imageView, timeView)
        } else {
            val mediaPath: String = audioTopic.value?.url ?: ""
            val duration = audioTopic.value?.duration ?: 0
            // Set before playAudio so a second tap during preparation takes the stop branch.
            isPlaying = true
            Axis.getService(IMediaService::class.java)?.playAudio(mediaPath, viewLifecycleOwner,
                object : AudioPlayStateListener {
                    override fun prepared() {
                        startAnimation(imageView)
                    }

                    override fun onComplete() {
                        timeView.text = String.format("%ds", duration)
                        stopAnimation(imageView)
                        isPlaying = false
                    }

                    override fun onCancel() {
                        timeView.text = String.format("%ds", duration)
                        stopAnimation(imageView)
                        isPlaying = false
                    }

                    override fun onPlayTick(tickSecond: Int, totalDuration: Int) {
                        // Counts down from the stored duration: duration 15 at tick 4 shows "11s";
                        // negative values are skipped so the label never goes below zero.
                        val curDurationTime = duration - tickSecond
                        if (curDurationTime >= 0) {
                            timeView.text = String.format("%ds", curDurationTime)
                        }
                    }
                })
        }
    }

    /**
     * Resets the label to the full duration so it matches what onComplete and onCancel show.
     */
    fun stopAudio(viewLifecycleOwner: LifecycleOwner, imageView: ImageView, timeView: TextView) {
        if (audioTopic.value == null) return

        isPlaying = false
        Axis.getService(IMediaService::class.java)?.stopAudioPlay(viewLifecycleOwner)
        stopAnimation(imageView)
        val duration = audioTopic.value?.duration ?: 0
        timeView.text = String.format("%ds", duration)
    }

    /**
     * Casts the view's current drawable, so the view must hold an AnimationDrawable when playback
     * is prepared.
     */
    private fun startAnimation(view: ImageView) {
        (view.drawable as AnimationDrawable).start()
    }

    private fun stopAnimation(view: ImageView) {
        (view.drawable as AnimationDrawable).stop()
        // Clearing first detaches the stopped animation before the play icon resource is set on
        // the view again.
        view.setImageDrawable(null)
        view.setImageResource(R.drawable.chat_topic_audio_play)
    }

    /**
     * Previews the locally picked path as a single entry starting at index 0.
     */
    fun previewPicture(context: Context) {
        val previewList: ArrayList<MediaEntry> = ArrayList()
        val picPath = picTopic.value?.url ?: ""
        // 0: picture entry
        previewList.add(MediaEntry(0, null, null, picPath))
        PreviewActivity.start(context, previewList, 0)
    }

    fun previewVideo(context: Context) {
        val previewList: ArrayList<MediaEntry> = ArrayList()
        val coverPath = videoTopic.value?.coverUrl ?: ""
        // The local video path is shown together with coverUrl, which is filled only by an upload.
        val videoPath = videoTopic.value?.url ?: ""
        // 1: video entry
        previewList.add(MediaEntry(1, coverPath, videoPath, coverPath))
        PreviewActivity.start(context, previewList, 0)
    }

    /**
     * The callback is registered before checkPermission so the permission result reaches it;
     * albumType is stored only once permission is granted.
     */
    fun pickMedia(activity: BaseActivity, type: Int) {
        PermissionDialogUtil.registerCallback(activity, object : PermissionDialogUtil.Callback {
            override fun onSuccess() {
                albumType = type
                configImagePicker(albumType == 1)
                ImagePickerUtil.pickPhoto(activity, ArrayList(), object : CallBackRepository.IImagePickerCallback {
                    override fun callback(imageList: ArrayList<ImageItem>?) {
                        // A cancelled or empty selection changes nothing, and only the first
                        // picked item is used.
                        if (imageList.isNullOrEmpty()) {
                            return
                        }
                        imageList.firstOrNull()?.let {
                            onMediaPicked(it)
                        }
                    }
                })
            }

            override fun onNeverAskAgain() {
                PermissionDialogUtil.showDeniedDialog(activity)
            }

            override fun onCancel() {

            }
        })
        PermissionDialogUtil.checkPermission(activity, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), R.string.chat_im_topic_external_storage_rationale, R.string.chat_im_topic_external_storage_denied)
    }

    /**
     * The picker is set to at most one item; in picture mode the camera is offered and videos are
     * filtered out, and in video mode the reverse holds.
     */
    private fun configImagePicker(isImage: Boolean) {
        ImagePickerUtil.initDefaultPicker(isSingle = false, limit = 1, isOriginalSelect = false)
            .setFilterGif(true)
            .setShowCamera(isImage)
            .setFilterVideo(isImage)
            .setVideoSelectSizeLimitIntercept(51200L, object : CallBackRepository.IVideoSelectSizeLimitCallback {
                override fun onLimitToastUpper(imageItem: ImageItem) {
                    ToastUtil.showToastRes(R.string.chat_im_topic_video_size_toast)
                }
            })
            .setCameraInterceptListner(object : CallBackRepository.ICameraInterceptListner {
                // Asks for camera permission before the picker opens the camera and reports the
                // outcome through hasAgreePermission, with false for both cancel and
                // never-ask-again.
                override fun onClickCamera(activity: Activity, callback: CallBackRepository.IAgreePermissionListener) {
                    PermissionDialogUtil.registerCallback(activity as FragmentActivity, object : PermissionDialogUtil.Callback {
                        override fun onSuccess() {
                            callback.hasAgreePermission(true)
                        }

                        override fun onNeverAskAgain() {
                            PermissionDialogUtil.showRationaleDialog(activity)
                            callback.hasAgreePermission(false)
                        }

                        override fun onCancel() {
                            callback.hasAgreePermission(false)
                        }
                    })
                    PermissionDialogUtil.checkPermission(activity, arrayOf(android.Manifest.permission.CAMERA), R.string.im_camere_access_permission_rationale, R.string.im_camere_access_permission_denied)
                }

            })
            .setCompleteText("确定")
    }

    /**
     * Whether the item is a video is judged only by its mimeType containing "video", and a
     * mismatch with the album mode is rejected with a toast.
     */
    private fun onMediaPicked(media: ImageItem) {
        val isVideo = media.mimeType.contains("video")
        if (albumType == 1) {
            if (isVideo) {
                ToastUtil.showToastRes(R.string.chat_im_topic_not_support_dynamic_image)
                return
            }
            // A fresh MediaItem replaces the whole slot, so any remote URL from an earlier pick is
            // discarded.
            picTopic.value = MediaItem().apply {
                this.type = 3
                this.url = media.path ?: ""
                this.width = media.width
                this.height = media.height
            }
        } else {
            if (!isVideo) {
                ToastUtil.showToastRes(R.string.chat_im_topic_not_support_compose_video)
                return
            }
            val width: Int
            val height: Int
            val pictureInfo = VideoUtil.getVideoMeta(media.path)
            // Here rotation 0 or 180 keeps the sides and everything else, including missing
            // metadata, swaps them; with no metadata both fall back to 0.
            if (pictureInfo?.rotation == 0 || pictureInfo?.rotation == 180){
                width = pictureInfo.width
                height = pictureInfo.height
            } else {
                width = pictureInfo?.height ?: 0
                height = pictureInfo?.width ?: 0
            }
            videoTopic.value = MediaItem().apply {
                this.type = 4
                this.url = media.path ?: ""
                // The picker's own size wins when non-zero. For example, media width 0 with
                // 1280x720 metadata rotated 90 gives width 720 and height 1280.
                this.width = if (media.width != 0) media.width else width
                this.height = if (media.height != 0) media.height else height
            }
        }
    }
}
