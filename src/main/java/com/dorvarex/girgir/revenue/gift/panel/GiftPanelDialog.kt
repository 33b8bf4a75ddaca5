/*
 * Shows a gift picker fed by newInstance, which stores the gift list, the recipients and an onSend
 * callback in fields. onViewCreated builds the gift rows, the count list and, through
 * initRecipients, the recipient row. Taps on a gift, a count or a recipient only move the indexes
 * selected, giftCount and recipient. The send button reads all three and hands the chosen gift,
 * count and recipient uid to onSend.
 */
package com.dorvarex.girgir.revenue.gift.panel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.revenue.gift.giftbar.adapter.GiftCountAapter
import com.dorvarex.girgir.revenue.gift.giftbar.adapter.MicUsersAdapter
import com.dorvarex.girgir.revenue.gift.giftbar.widget.GiftDescriptionFloatView
import com.dorvarex.girgir.revenue.gift.giftbar.widget.UserSelectWindow
import com.girgir.proto.nano.GirgirUser
import com.jxenternet.honeylove.R
import com.yy.liveplatform.proto.nano.LpfUser
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo

/**
 * The gift panel: the recipients when there are several (a row of avatars, and the "send to" name that opens the
 * user picker), one row per gift (name and price in diamonds) with the description of an advanced gift, the count
 * list and the send button. The first recipient, the first gift and a count of 1 are chosen at first.
 */
class GiftPanelDialog : BaseDialog() {
    private var gifts: List<GiftInfo> = emptyList()
    private var recipients: List<GirgirUser.UserInfo> = emptyList()
    private var onSend: ((GiftInfo, Int, Long) -> Unit)? = null
    /**
     * Index into gifts; 0 picks the first gift, and getOrNull keeps an empty list from failing.
     */
    private var selected = 0
    /**
     * Count sent with the gift; it stays 1 until a row of the count list is tapped.
     */
    private var giftCount = 1
    /**
     * Index into recipients; with fewer than two recipients it stays 0, so the only recipient is
     * the one sent to.
     */
    private var recipient = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.revenue_dialog_gift_panel, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initRecipients(view)
        val description = view.findViewById<GiftDescriptionFloatView>(R.id.gift_desc_float)
        description.updateData(gifts.getOrNull(selected))
        val list = view.findViewById<LinearLayout>(R.id.ll_gifts)
        gifts.forEachIndexed { index, gift ->
            list.addView((layoutInflater.inflate(R.layout.revenue_item_charge, list, false) as TextView).apply {
                text = getString(R.string.revenue_gift_item, gift.name, gift.price)
                isSelected = index == selected
                setOnClickListener {
                    selected = index
                    // Clears the highlight of every row but the tapped one; child i matches gift i
                    // only while ll_gifts holds just the rows added here.
                    for (i in 0 until list.childCount) list.getChildAt(i).isSelected = i == index
                    description.updateData(gift)
                }
            })
        }
        val counts = GiftCountAapter(requireContext())
        view.findViewById<ListView>(R.id.lv_gift_count).apply {
            adapter = counts
            // The tapped position picks its value from the adapter's countList, so position 2
            // stores countList[2].
            setOnItemClickListener { _, _, position, _ -> giftCount = counts.countList[position] }
        }
        view.findViewById<View>(R.id.tv_send_gift).setOnClickListener {
            // With no recipient at that index, for example an empty list, the tap sends nothing.
            val uid = recipients.getOrNull(recipient)?.uid ?: return@setOnClickListener
            gifts.getOrNull(selected)?.let { onSend?.invoke(it, giftCount, uid) }
        }
    }

    private fun initRecipients(view: View) {
        val sendTo = view.findViewById<TextView>(R.id.tv_gift_to)
        val row = view.findViewById<RecyclerView>(R.id.rv_gift_recipients)
        // With zero or one recipient there is nothing to choose, so the name and the avatar row
        // are hidden.
        if (recipients.size < 2) {
            sendTo.visibility = View.GONE
            row.visibility = View.GONE
            return
        }
        val adapter = MicUsersAdapter(requireContext())
        // Keeps the chosen index and the shown "send to" name in step; both the avatar row and the
        // picker go through it.
        val choose = { position: Int ->
            recipient = position
            sendTo.text = getString(R.string.revenue_gift_send_to, recipients[position].nickName)
        }
        adapter.onClickListener = { position, _ -> choose(position) }
        row.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        row.adapter = adapter
        adapter.setData(recipients.toMutableList(), recipients[recipient])
        choose(recipient)
        sendTo.setOnClickListener {
            // Picking entry 2 in the picker sets recipient to 2, shows the name of recipients[2]
            // and moves the row's highlight to 2; positions line up because the picker gets the
            // same list in the same order.
            UserSelectWindow(requireContext(), null) { position, _ ->
                choose(position)
                adapter.selectPosition = position
                adapter.notifyDataSetChanged()
            }.apply {
                // The picker takes LpfUser entries, so uid, nick name, avatar and gender are
                // copied over.
                initData(recipients.map { LpfUser.UserInfo().apply { uid = it.uid; nickName = it.nickName; avatarUrl = it.avatarUrl; gender = it.gender } }.toMutableList())
                showAsDropDown(sendTo)
            }
        }
    }

    companion object {
        /**
         * The arguments are kept in fields, not in a Bundle, so they must be given here before the
         * dialog is shown.
         */
        fun newInstance(gifts: List<GiftInfo>, recipients: List<GirgirUser.UserInfo>, onSend: (GiftInfo, Int, Long) -> Unit) = GiftPanelDialog().apply {
            this.gifts = gifts
            this.recipients = recipients
            this.onSend = onSend
        }
    }
}
