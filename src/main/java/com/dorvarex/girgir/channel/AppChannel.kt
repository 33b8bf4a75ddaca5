/*
 * Turns the channel name read by PackerNgUtil into its final form by swapping its marker
 * substrings for punctuation, logging the raw value along the way.
 */
package com.dorvarex.girgir.channel

import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.packerng.PackerNgUtil
import tv.athena.klog.api.KLog

object AppChannel {

    // 渠道号中的11111要替换成"_"
    private val underscoreMarker = "11111"// "_"
    // 渠道号中的22222要替换成"-"
    private val dashMarker      = "22222"// "-"

    private val officialChannel = "official"

    /**
     * 获取渠道
     * @return 渠道
     */
    fun getChannel(): String {
        val packerChannel = PackerNgUtil.getChannel(AppContextHolder.getContext())
        KLog.i("AppChannel", "getAfChannel packerNgChannel=$packerChannel")
        val afChannelWithUnderscore : String = if (packerChannel.contains(underscoreMarker)) {
            packerChannel.replace(underscoreMarker, "_")
        } else {
            packerChannel
        }

        // The underscore pass runs first and its result feeds the dash pass, so "ab11111cd22222"
        // ends up as "ab_cd-"; a name with neither marker comes back unchanged.
        val afChannelWithDash       : String = if (afChannelWithUnderscore.contains(dashMarker)) {
            afChannelWithUnderscore.replace(dashMarker, "-")
        } else {
            afChannelWithUnderscore
        }

        return afChannelWithDash
    }

}
