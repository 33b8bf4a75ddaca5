package com.dorvarex.girgir.im.ui.chat.viewholder

import android.media.MediaPlayer
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingHolder
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType
import com.jxenternet.honeylove.R
import tv.athena.auth.api.AuthHelper
import tv.athena.klog.api.KLog

/** A voice clip: its length, a red dot until a received clip is played; a tap plays or stops it. */
class AudioMsgHolder : AbsMsgHolder<MsgWithUser>() {

    override val itemType: Int
        get() = MsgType.AUDIO.ordinal

    override fun getContentLayoutId(): Int = R.layout.im_item_msg_audio

    override fun onBind(item: PagingHolder, data: MsgWithUser, payloads: List<Any>?) {
        super.onBind(item, data, payloads)
        val msg = data.msg
        val audio = msg.audio
        item.setText(R.id.tv_audio_duration, "${audio?.duration ?: 0}\"")
        item.bindVisibility(R.id.v_audio_unread) { audio != null && !audio.played && msg.senderUid != AuthHelper.getUid() }
        val clip = item.findView<android.view.View>(R.id.ll_audio)
        // a long press goes to the content's menu, as on the other rows
        clip.setOnLongClickListener { item.findView<android.view.View>(R.id.contentFrameLayout).performLongClick() }
        clip.setOnClickListener {
            audio ?: return@setOnClickListener
            if (!play(msg.uuid, audio.url)) return@setOnClickListener
            if (!audio.played) IMDataRepository.updateMsgColumn(msg, "audio", audio.copy(played = true))
        }
    }

    companion object {
        private var player: MediaPlayer? = null
        private var playingUuid: String? = null

        /** Plays [url], stopping the clip that plays; a second tap on the playing clip only stops it. Returns whether it plays. */
        private fun play(uuid: String, url: String): Boolean {
            val again = playingUuid == uuid
            player?.release()
            player = null
            playingUuid = null
            if (again) return false
            return try {
                player = MediaPlayer().apply {
                    setDataSource(url)
                    setOnCompletionListener { release(); player = null; playingUuid = null }
                    prepare()
                    start()
                }
                playingUuid = uuid
                true
            } catch (e: Exception) {
                KLog.w("AudioMsgHolder", "play $url failed $e")
                false
            }
        }
    }
}
