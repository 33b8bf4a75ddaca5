/*
 * Fills the flipped-chat tip string resource with the two coin counts, then paints the first match
 * of each count in the text amber, so the numbers stand out from the words around them.
 */
package com.dorvarex.girgir.im.util.span

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.dorvarex.girgir.framework.util.ResUtil
import com.jxenternet.honeylove.R

/** The flipped-chat tip shown to a woman: the coins for being opened and for the mission, highlighted. */
object SpanFormatter {

    fun format(beOpenCoinReward: Int, missionCoinReward: Int): CharSequence {
        val open = beOpenCoinReward.toString()
        val mission = missionCoinReward.toString()
        val text = ResUtil.getString(R.string.im_flipped_chat_tip, open, mission)
        val span = SpannableString(text)
        // from moves past each painted match, so the mission count is only searched after the open
        // count's match; with 5 and 5 the second search skips the first 5 and paints the next one.
        // A number that is not found is skipped and leaves from as it was.
        var from = 0
        listOf(open, mission).forEach { number ->
            val start = text.indexOf(number, from)
            if (start >= 0) {
                span.setSpan(ForegroundColorSpan(Color.parseColor("#F7B500")), start, start + number.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                from = start + number.length
            }
        }
        return span
    }
}
