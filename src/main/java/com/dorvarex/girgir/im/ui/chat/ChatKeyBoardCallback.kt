/*
 * Routes each keyboard event either to the owning ChatFragment or to a service looked up through
 * Axis. Texts and voice clips go through the private send helper, while calls, gifts, topics and
 * photos are handed straight to fragment methods. Messages carry the view model's uid, or 0 when
 * there is no view model. Service lookups use safe calls, so a missing service skips the event or
 * link without error.
 */
package com.dorvarex.girgir.im.ui.chat

import android.view.View
import com.dorvarex.girgir.game.GameType
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.data.entity.AudioInfo
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.TextInfo
import com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsKeyBoard
import com.dorvarex.girgir.schemalaunch.IUriService
import com.girgir.proto.nano.GirgirNotice.CustomizeImTopicV1
import com.yy.imagepicker.image.bean.ImageItem
import kotlinx.android.synthetic.main.activity_chat.keyboard
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

/** The chat keyboard's actions: texts, voice clips, photos and topics are sent to the peer; calls and gifts start. */
internal class ChatKeyBoardCallback(private val fragment: ChatFragment) : EmoticonsKeyBoard.IKeyBoardCallback {

    /**
     * The send and the scroll both sit inside checkThen's block, so they happen together or not at
     * all.
     */
    private fun send(msg: Msg) {
        fragment.checkThen {
            fragment.viewModel?.sendMessage(msg)
            fragment.scrollToBottom()
        }
    }

    override fun onClickSend(text: String) = send(Msg(fragment.viewModel?.uid() ?: 0L).apply { textInfo = TextInfo(text) })

    override fun onClickEmoticons() {
        Axis.getService(IHiido::class.java)?.sendEvent("20603", "0002")
    }

    override fun onClickVideoChat() = fragment.startChat(true)

    override fun onClickAudioChat() = fragment.startChat(false)

    override fun onGameItemClick(gameType: GameType) {
        Axis.getService(IUriService::class.java)?.handlerUri(gameType.value)
    }

    override fun onMoreGameBoxClick() {
        Axis.getService(IHiido::class.java)?.sendEvent("20603", "0005")
    }

    override fun onClickGift() = fragment.showGiftBar("1")

    override fun onClickPhoto() {
        Axis.getService(IHiido::class.java)?.sendEvent("20603", "0003")
        fragment.keyboard.takePhoto()
    }

    override fun onClickRecord(path: String?, length: Int) {
        // A null or empty path means no file to send, so nothing is sent; the length is passed on
        // unchecked.
        if (path.isNullOrEmpty()) return
        send(Msg(fragment.viewModel?.uid() ?: 0L).apply { audio = AudioInfo(path, length, false) })
    }

    override fun onClickTopic(topic: CustomizeImTopicV1) = fragment.onTopicSelected(topic)

    override fun onClickTopicSecond(topic: List<CustomizeImTopicV1>, position: Int) {
        // getOrNull turns an out-of-range position into a no-op instead of an exception, e.g.
        // position 3 of a three-item list.
        topic.getOrNull(position)?.let { fragment.onTopicSelected(it) }
    }

    override fun onPhoto(path: List<ImageItem>) = fragment.parsePhoto(path)

    override fun onKeyboardShowOrHide(isShow: Boolean) {
        KLog.i(fragment.TAG, "keyboard shown $isShow")
        // The banner follows keyboard visibility; only opening the keyboard also scrolls to the
        // newest message.
        fragment.setBanner(isShow)
        if (isShow) fragment.scrollToBottom()
    }

    /**
     * A null function view means the panel closed, so the banner is set to false.
     */
    override fun onFuncViewVisibleToggle(visibleFuncView: View?) = fragment.setBanner(visibleFuncView != null)
}
