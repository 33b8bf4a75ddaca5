package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.ui.mediapreview.MediaEntry
import com.dorvarex.girgir.im.ui.mediapreview.PreviewActivity
import tv.athena.klog.api.KLog

internal class ChatFragmentPlayVideoListener(
    private val fragment: ChatFragment
) : (Msg) -> Unit {

    override fun invoke(msg: Msg) {
        KLog.i(
            fragment.TAG, "playVideo after payForVideoImMsg msgUUid:" + msg.uuid
        )
        val mediaList: MutableList<MediaEntry?> = java.util.ArrayList<MediaEntry?>()
        // Missing video fields become empty strings, so the preview always gets exactly one entry.
        val videoCover: String = msg.videoInfo?.coverThumbUrl ?: ""
        val replaceVideoUrl: String = msg.videoInfo?.videoUrl ?: ""
        val videoCoverUrl: String = msg.videoInfo?.coverUrl ?: ""
        mediaList.add(
            MediaEntry(
                1,
                videoCover,
                replaceVideoUrl,
                videoCoverUrl
            )
        )
        // Index 0 is the only entry; requireActivity throws if the fragment is detached.
        PreviewActivity.start(fragment.requireActivity(), mediaList, 0)
    }
}
