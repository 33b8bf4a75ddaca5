/*
 * Declares a FrameLayout for a live room's public message screen, together with the Callback
 * contract the hosting room implements. The view holds no state or logic of its own. Callback
 * gives it the room's component manager and the applying and linking LiveData. It also carries the
 * actions the screen triggers, such as chat input, the user card, link applying and the pay
 * entries, plus two yes/no queries.
 */
package com.dorvarex.girgir.publicscreen.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import tv.athena.live.api.chatroom.ChatExtendInfo
import tv.athena.live.base.manager.LiveRoomComponentManager

/** The room's public message screen; [Callback] is what it asks of the room hosting it. */
class PublicScreenView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface Callback {
        fun getComponentManager(): LiveRoomComponentManager?
        fun applyLink()
        fun getIsApplyingData(): MutableLiveData<Boolean>?
        fun getIsLinkingData(): MutableLiveData<Boolean>?
        fun setShowChatInputComponent(info: ChatExtendInfo, show: Boolean)
        fun setShowCardDialog(uid: Long, hiidoType: Int)
        fun click1v1PayButton()
        fun click1v1PayItem(info: ProductInfo)
        fun jumpToPayLevelPage()
        fun needScrollToEnd(): Boolean
        fun is1v1VideoMediaType(): Boolean
    }
}
