/*
 * Shows the IM service's unlock-video-chat dialog with the link's uid, the numeric value of its
 * chat type and the observed text. The link is then finished from the dialog's Boolean result
 * callback.
 */
package com.duowan.voice.videochat.link

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.dorvarex.girgir.framework.util.lifecycle.LifecycleHandler
import com.dorvarex.girgir.im.IIMChatService
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

class LinkComponent8(private val activity: FragmentActivity, private val linkComponent: LinkComponent) :
    Observer<String> {
    override fun onChanged(content: String) {
        showUnlockVideoChatMessage(content)
    }


    private fun showUnlockVideoChatMessage(content: String) {
        KLog.i(LinkComponent.logTag(), "showUnlockVideoChatMessage")
        // Without an IIMChatService no dialog appears, and finishLink is never reached from here.
        Axis.getService(IIMChatService::class.java)?.let {
            it.showUnlockVideoChatDialog(
                activity as Context,
                linkComponent.uid,
                linkComponent.chatType.value,
                content
            ){
                // With true, finishLink is posted 3000 ms later through a LifecycleHandler built
                // on the activity; with false it runs at once.
                if(it){
                    LifecycleHandler(activity).postDelayed({
                        linkComponent.finishLink()
                    }, 3000)
                }else{
                    linkComponent.finishLink()
                }
            }
        }
    }
}
