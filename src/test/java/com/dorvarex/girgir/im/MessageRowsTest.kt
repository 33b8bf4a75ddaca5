/*
 * Tests the chat's message rows by hosting the chat's view holders in a bare RowsFragment that is
 * fed from IMDataRepository's paged message flow for one peer. Messages reach the store three
 * ways: IMServer delivers incoming ones, sendText sends outgoing ones through
 * IMDataRepository.sendMsg, and some tests update stored columns directly. The list uses a
 * reversed LinearLayoutManager, and rows() sorts the attached children by adapter position, so
 * index 0 is the newest message. RowsFragment records child clicks and the re-edit text; the
 * re-edit text reaches it over Sly through the hand-written binder at the end of the file. The
 * last test uses the full chat screen instead, because paying for a gift needs the chat activity's
 * dialogs.
 */
package com.dorvarex.girgir.im

import com.dorvarex.girgir.buildTracked
import com.dorvarex.girgir.laidOut
import com.dorvarex.girgir.logInWithUsers
import com.dorvarex.girgir.openChatFromMessageTab
import com.dorvarex.girgir.testUser
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.Message
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.widget.paging.simple.SimplePagingAdapter
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.putConfig
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.IMGiftInfo
import com.dorvarex.girgir.im.data.entity.ImTextOrderData
import com.dorvarex.girgir.im.data.entity.ImageInfo
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgStatus
import com.dorvarex.girgir.im.data.entity.TextInfo
import com.dorvarex.girgir.im.data.entity.UnblockVideoInfo
import com.dorvarex.girgir.im.data.event.WithdrawMsgClickEvent
import com.dorvarex.girgir.im.ui.chat.ChatLongClickListener
import com.dorvarex.girgir.im.ui.chat.viewholder.ChatMsgHolders
import com.dorvarex.girgir.im.ui.mediapreview.PreviewActivity
import com.dorvarex.girgir.revenue.pay.wallet.dialogs.WalletDialog
import com.google.gson.Gson
import com.hummer.im.HMR
import com.hummer.im.IMServer
import com.jxenternet.honeylove.R
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.platform.loginlite.AuthCore
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.athena.revenue.RevenueService
import tv.athena.core.sly.Sly
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

/** The chat's message rows: the chat's holders in a reversed list fed from the IM store, as ChatFragment sets it up. */
@RunWith(RobolectricTestRunner::class)
class MessageRowsTest {

    private val phone = "13700000001"
    private val me get() = AuthCore.uidOf(phone)
    private val peer = 5001L

    @Before
    fun logIn() = logInWithUsers(phone, testUser(me, "Me", 1, createTime = 0), testUser(peer, "Alice", 0, createTime = 0))

    /**
     * Hosts RowsFragment in a bare FragmentActivity, with peer set before the transaction so that
     * onViewCreated collects the right conversation; commitNow makes the view exist before this
     * returns.
     */
    private fun open(): RowsFragment {
        val activity = buildTracked(FragmentActivity::class.java).setup().get()
        val fragment = RowsFragment().also { it.peer = peer }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** The laid-out rows, newest first. */
    private fun rows(fragment: RowsFragment): List<View> {
        // onCreateView returns the RecyclerView itself, so the fragment's root view is the list.
        val list = fragment.view as RecyclerView
        // Exact 1080 by 1920 specs so rows get real sizes and positions; the left-versus-right
        // test relies on on-screen coordinates.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Only attached children are counted, and sorting by adapter position puts the newest
        // message first.
        return (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { list.getChildAdapterPosition(it) }
    }

    /**
     * Gives null for rows without a text view, such as picture rows.
     */
    private fun text(row: View) = row.findViewById<TextView>(R.id.tv_msg_text)?.text?.toString()

    /**
     * The view's left edge in screen coordinates.
     */
    private fun x(view: View) = IntArray(2).also { view.getLocationOnScreen(it) }[0]

    /**
     * A nonzero insertTime also sets netReSend, so tests that need chosen timestamps send them as
     * resends; with the default of zero the message is a plain send.
     */
    private fun sendText(content: String, insertTime: Long = 0L) = Msg(peer).apply {
        textInfo = TextInfo(content)
        this.insertTime = insertTime
        IMDataRepository.sendMsg(this, netReSend = insertTime != 0L)
    }

    @Test
    fun ownTextSitsRightAndTheOtherUsersLeft() {
        val fragment = open()
        IMServer.deliverText(peer, me, "hi")
        // One second in the future, so the sent message is newer than the incoming one and comes
        // first.
        sendText("yo", System.currentTimeMillis() + 1000)
        assertTrue(idleUntil { rows(fragment).map(::text) == listOf("yo", "hi") })
        val (own, other) = rows(fragment)
        // own: avatar at the right edge, content left of it; the other user's: avatar left, content right of it
        assertTrue(x(own.findViewById(R.id.contentFrameLayout)) < x(own.findViewById(R.id.portraitImageView)))
        assertTrue(x(other.findViewById(R.id.contentFrameLayout)) > x(other.findViewById(R.id.portraitImageView)))
    }

    @Test
    fun failedSendShowsResendWhichGoesToTheChatsClickHandler() {
        val fragment = open()
        // With the channel closed the send cannot go out, which is what drives the message into
        // FAIL.
        HMR.close()
        val msg = sendText("lost")
        // Waits for both the row and the FAIL status, because the row can appear before the send
        // has failed.
        assertTrue(idleUntil { rows(fragment).size == 1 && msg.status == MsgStatus.FAIL })
        val resend = { rows(fragment)[0].findViewById<View>(R.id.ll_resend_msg) }
        assertTrue(idleUntil { resend().visibility == View.VISIBLE })
        resend().performClick()
        // The resend view reports through the adapter's child-click listener, so exactly one click
        // is recorded with that view's id.
        assertEquals(listOf(R.id.ll_resend_msg), fragment.childClicks)
    }

    @Test
    fun withdrawnOwnTextShowsReEditLinkThatGivesBackItsText() {
        val fragment = open()
        val msg = sendText("oops")
        assertTrue(idleUntil { rows(fragment).size == 1 })
        // Sets the status straight in the store; the paged flow then rebinds the row as withdrawn.
        IMDataRepository.updateMsgColumn(msg, "status", MsgStatus.WITHDRAW)
        val tip = { rows(fragment)[0].findViewById<TextView>(R.id.tv_withdraw_tip) }
        assertTrue(idleUntil { tip().visibility == View.VISIBLE })
        // A withdrawn row hides its content and shows only the tip.
        assertEquals(View.GONE, rows(fragment)[0].findViewById<View>(R.id.ll_msg_content).visibility)
        val text = tip().text as Spanned
        assertTrue(text.toString().endsWith("重新编辑"))
        // The tip holds exactly one clickable span, and clicking it is what leads to the re-edit
        // event that the binder below stores in reEdit.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(tip())
        assertTrue(idleUntil { fragment.reEdit == "oops" })
    }

    @Test
    fun timeLabelOnlyAfterAFiveMinuteGap() {
        val fragment = open()
        val now = System.currentTimeMillis()
        sendText("a", now - 20 * 60_000L)
        sendText("b", now - 19 * 60_000L)
        sendText("c", now - 5_000L)
        assertTrue(idleUntil { rows(fragment).size == 3 })
        val labels = rows(fragment).map { it.findViewById<View>(R.id.timeTextView).visibility == View.VISIBLE }
        assertEquals(listOf(true, false, true), labels)
    }

    @Test
    fun longPressCopiesAndDeletesAMessage() {
        val fragment = open()
        IMServer.deliverText(peer, me, "copy me")
        assertTrue(idleUntil { rows(fragment).map(::text) == listOf("copy me") })
        // Each call long-presses again and returns the entry with the given label, checking every
        // time that the popup offers exactly the two entries.
        fun menu(label: String): View {
            rows(fragment)[0].findViewById<View>(R.id.contentFrameLayout).performLongClick()
            // The popup is owned by the fragment's ChatLongClickListener, which the adapter calls
            // on long press.
            val pop = fragment.longClick.pop!!
            assertTrue(pop.isShowing)
            val items = pop.contentView.findViewById<LinearLayout>(R.id.ll_pop_items)
            val entries = (0 until items.childCount).map { items.getChildAt(it) as TextView }
            // the other user's message cannot be withdrawn
            assertEquals(listOf("复制", "删除"), entries.map { it.text.toString() })
            return entries.first { it.text == label }
        }
        // The copy entry puts the message text on the system clipboard.
        menu("复制").performClick()
        val clipboard = fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("copy me", clipboard.primaryClip!!.getItemAt(0).text.toString())

        menu("删除").performClick()
        // The delete entry opens a confirmation dialog; its content's first child holds the
        // options as TextViews, and the one labeled like the entry confirms.
        val sheet = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (0 until sheet.childCount).map { sheet.getChildAt(it) as TextView }.first { it.text == "删除" }.performClick()
        // After confirmation the message leaves the store, so the list empties.
        assertTrue(idleUntil { rows(fragment).isEmpty() })
    }

    @Test
    fun tappedPictureOpensThePreviewOfTheChatsPictures() {
        val fragment = open()
        listOf("http://img/a", "http://img/b").forEach { url ->
            val msg = Msg(me).apply { imageInfo = ImageInfo(null, null, 100, 100, url) }
            // Each picture arrives from the peer as a custom message, in order a then b.
            deliver(msg)
        }
        assertTrue(idleUntil { rows(fragment).size == 2 })
        // Rows run newest first, so index 1 is the older picture, a.
        rows(fragment)[1].findViewById<View>(R.id.iv_thumbnail).performClick()
        val intent = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, intent.component!!.className)
        // The preview is built from the started intent to check what it was given.
        val preview = buildTracked(PreviewActivity::class.java, intent).setup().get()
        assertEquals(2, preview.findViewById<ViewPager>(R.id.vp_preview).adapter!!.count)
        // the pictures run from the oldest; the tapped (older) one is the first
        assertEquals("1/2", preview.findViewById<TextView>(R.id.tv_preview_index).text.toString())
    }

    /**
     * Serializes the Msg to JSON and delivers it from the peer to me as custom content typed by
     * the message type's name.
     */
    private fun deliver(msg: Msg) = IMServer.deliver(peer, me, HMR.Content.Custom(msg.msgType.name, Gson().toJson(msg).toByteArray()))

    @Test
    fun coinRewardShowsItsCoinsUntilItExpires() {
        // This config text is what appears inside the status tip of a reward that has not expired.
        putConfig(AppConfigKey.IM_MSG_CAN_RECIEVE_TIME_STR to "24小时")
        val fragment = open()
        val now = System.currentTimeMillis()
        // The first value of the order data lies one second in the past here and a minute ahead
        // for the next message; both carry 5 coins.
        deliver(Msg(me).apply { textInfo = TextInfo("old"); imTextOrderData = ImTextOrderData(now - 1000, 0, 5) })
        deliver(Msg(me).apply { textInfo = TextInfo("new"); imTextOrderData = ImTextOrderData(now + 60_000, 0, 5) })
        assertTrue(idleUntil { rows(fragment).size == 2 })
        // For a row found by its text, gives the coin count and the status text, or null for
        // either one that is not visible.
        fun tips(content: String) = rows(fragment).first { text(it) == content }.let { row ->
            listOf(R.id.tv_message_profit_num, R.id.tv_message_profit_status)
                .map { id -> row.findViewById<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString() }
        }
        // The live reward shows x5 and the status built from the configured window.
        assertEquals(listOf("x5", "回复后24小时内可领取"), tips("new"))
        // The expired reward hides its coin count and shows only the expired status.
        assertEquals(listOf(null, "奖励已过期"), tips("old"))
    }

    @Test
    fun unblockVideoRowSendsItsGiftAndUnpaidOpensTheCharge() {
        // Registers gift 7 so that the unblock row's gift, which refers to propsId 7, can be found
        // when sending.
        RevenueService.addGift(GiftInfo(7, "Rose", 10, type = 2))
        // Uses the full chat screen opened from the message tab; the pair's second element is the
        // chat activity.
        val chat = openChatFromMessageTab(me, peer).second
        deliver(Msg(me).apply { unblockVideoInfo = UnblockVideoInfo(IMGiftInfo().apply { propsId = 7; icon = "http://img/rose" }) })
        // Lays the chat list out and takes the first attached row that has a send-gift button.
        val send = { laidOut(chat.findViewById<RecyclerView>(R.id.rv_chat)).let { l -> (0 until l.childCount).firstNotNullOfOrNull { l.getChildAt(it).findViewById<View>(R.id.tv_send_gift) } } }
        val charge = { chat.supportFragmentManager.fragments.any { it is WalletDialog } }
        assertTrue(idleUntil { send()?.visibility == View.VISIBLE })
        assertFalse(charge())
        send()!!.performClick()   // billing answers unpaid: no diamonds for the gift, the charge dialog
        assertTrue(idleUntil { charge() })
    }
}

/** The chat list as ChatFragment builds it: the chat's holders, reversed layout, long-press menu, child clicks. */
class RowsFragment : Fragment() {
    /**
     * Read in onViewCreated, so it has to be set before the fragment is added.
     */
    var peer = 0L
    /**
     * Built from the chat's own holder set, so rows render as they do in the chat.
     */
    val adapter = SimplePagingAdapter(*ChatMsgHolders.create())
    val longClick = ChatLongClickListener(this)
    /**
     * Ids of the child views clicked in rows, in click order.
     */
    val childClicks = ArrayList<Int>()
    /**
     * Set by the binder below when a re-edit event arrives; stays null until then.
     */
    var reEdit: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).apply {
            // The third argument reverses the layout, so adapter position 0 sits at the bottom of
            // the list.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
            adapter = this@RowsFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter.setOnItemLongClickListener(longClick)
        adapter.setOnItemChildClickListener { _, child, _ -> childClicks.add(child.id) }
        // Collects in the view lifecycle's scope, so collection stops when the view is destroyed;
        // collectLatest drops an unfinished submit when a newer page arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            IMDataRepository.getMsgPagerList(peer).collectLatest { adapter.submitData(viewLifecycleOwner.lifecycleScope, it) }
        }
        // Subscribes to Sly; this is undone in onDestroyView before the view goes away.
        Sly.subscribe(this)
    }

    override fun onDestroyView() {
        Sly.unSubscribe(this)
        super.onDestroyView()
    }
}

/** Hands RowsFragment the re-edit event, as the chat's binder does. */
class `RowsFragment$$SlyBinder`(target: RowsFragment, @Suppress("UNUSED_PARAMETER") bridge: SlyBridge) : SlyBridge.IMessageHandler {
    /**
     * A weak reference, so the binder does not keep the fragment alive.
     */
    private val target = WeakReference(target)

    /**
     * Declares one handled message type, WithdrawMsgClickEvent.
     */
    override fun messages(): ArrayList<SlyBridge.MessageDef> =
        arrayListOf(SlyBridge.MessageDef(WithdrawMsgClickEvent::class.java, true, false, 0))

    /**
     * Ignores any other payload, and drops the event when the fragment has already been collected.
     */
    override fun handlerMessage(message: Message) {
        (message.obj as? WithdrawMsgClickEvent)?.let { target.get()?.reEdit = it.content }
    }
}
