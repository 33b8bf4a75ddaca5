package com.dorvarex.girgir.im.ui.chat

import androidx.lifecycle.lifecycleScope
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.util.MediaCache
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

internal class ChatFragmentParsePhotoImageListener(
    private val fragment: ChatFragment
) : (Msg) -> Unit {

    override fun invoke(localMsg: Msg) {
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            // imageInfo must be non-null or this throws; the message is updated only when caching
            // returns non-null.
            MediaCache.cacheImage(localMsg.imageInfo!!)?.also {
                fragment.viewModel?.updateMsg(localMsg, true)
            }
        }
    }
}
