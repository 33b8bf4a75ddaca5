package com.dorvarex.girgir.im

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.im.ui.chat.ChatFragment
import com.dorvarex.girgir.im.ui.chat.sweetkiss.SweetKissDialog
import com.dorvarex.girgir.im.ui.session.recentvisitor.RecentVisitorActivity
import com.dorvarex.girgir.video.videochat.VideoChatActivity
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import net.urigo.common.annotation.UriModule
import net.urigo.common.annotation.UriRoute

/** The IM module's in-app links. */
@UriModule
class ImUriRoutes {

    /** GirgirUriConstant.VISTOR: who visited my profile. */
    @UriRoute(url = "urigo://visitor")
    fun visitor(context: Context) {
        RecentVisitorActivity.start(context)
    }

    /** GirgirUriConstant.IM_CHAT (?uid=): the chat with uid; a link names no source, so SESSION, ChatFragment's default. */
    @UriRoute(url = "urigo://imChat")
    fun imChat(context: Context, uid: Long) {
        ChatActivity.start(context, uid, ChatFrom.SESSION)
    }

    /**
     * GirgirUriConstant.SWEET_KISS_DIALOG, from a game grid: the chat's (?from=im) shows it over the open chat with
     * its partner, the 1v1 call's (?from=1v1) over the call with the call's partner.
     */
    @UriRoute(url = "urigo://sweetKissDialog")
    fun sweetKissDialog(context: Context) {
        val activity = context as? FragmentActivity ?: return
        val chat = activity.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().firstOrNull()
        if (chat != null) SweetKissDialog().withUid(chat.viewModel?.uid() ?: 0L)?.show(chat)
        else if (activity is VideoChatActivity) SweetKissDialog().withUid(VideoChatManager.getInstance().chatParams.targetUid)?.show(activity)
    }
}
