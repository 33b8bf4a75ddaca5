/*
 * Shows gift quantity choices as rows, each pairing a number from countList with the label at the
 * same index in countStrList. The two perform methods swap both lists together between a
 * five-entry set and a two-entry set. Neither calls notifyDataSetChanged, so a list already on
 * screen changes only after its owner refreshes it.
 */
package com.dorvarex.girgir.revenue.gift.giftbar.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.jxenternet.honeylove.R

class GiftCountAapter(context: Context) : BaseAdapter() {

    var mInflater: LayoutInflater? = null

    /**
     * countList and countStrList are read at the same index and must stay the same length.
     * getCount follows countList, so a shorter label list would throw in getView.
     */
    var countList = listOf(999, 188, 99, 10, 1)

    var countStrList = listOf("天长地久", "要抱抱 ", "长长久久", "十全十美", "一见倾心")

    init {
        mInflater = LayoutInflater.from(context)
    }

    override fun getItem(position: Int): Any {
        return countList[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return countList.size
    }

    /**
     * A new row is inflated on every call and convertView is never reused. Example: position 2 of
     * the normal set shows 99 with the third label.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val itemView = mInflater?.inflate(R.layout.item_gift_count, parent, false)
        val itemCountTxv = itemView?.findViewById<TextView>(R.id.tv_gift_count)
        val itemCountDescTxv = itemView?.findViewById<TextView>(R.id.tv_gift_count_desc)
        itemCountTxv?.text = getItem(position).toString()
        itemCountDescTxv?.text = countStrList[position]
        return itemView
    }

    fun performSurpriseGiftCountList() {
        // Keeps only the last two entries of the normal set, 10 and 1, with their labels.
        countList = listOf(10, 1)
        countStrList = listOf("十全十美", "一见倾心")
    }

    fun performNormalGiftCountList() {
        countList = listOf(999, 188, 99, 10, 1)
        countStrList = listOf("天长地久", "要抱抱 ", "长长久久", "十全十美", "一见倾心")
    }

}
