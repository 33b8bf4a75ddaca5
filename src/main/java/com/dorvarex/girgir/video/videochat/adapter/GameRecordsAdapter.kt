/*
 * Binds game records into item_game_result rows. Each row shows the start time as HH:mm:ss, the
 * player's avatar, and a result icon that GameResultHelper picks from the game type and result
 * string.
 */
package com.dorvarex.girgir.video.videochat.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvarex.girgir.framework.util.TimeUtils
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.game.GameResultHelper
import com.dorvarex.girgir.game.GameType
import com.jxenternet.honeylove.R

class GameRecordsAdapter : BaseQuickAdapter<GameRecordsAdapter.GameRecord, BaseViewHolder>(R.layout.item_game_result) {

    override fun convert(helper: BaseViewHolder, item: GameRecord) {
        bindRecord(helper, item)
    }

    protected fun bindRecord(helper: BaseViewHolder, item: GameRecord) {
        // The timestamp is in epoch milliseconds, as set by create. Only the time of day is shown,
        // so records from different days can display the same time.
        helper.setText(R.id.game_start_time, TimeUtils.format("HH:mm:ss", item.gameTimeStamp))
        helper.getView<AvatarView>(R.id.game_record_avatar).updateAvatarUrl(item.avatar)
        helper.getView<ImageView>(R.id.game_record_result).setImageResource(GameResultHelper.getResultIcon(item.gameType, item.gameResult))
    }

    data class GameRecord(val avatar: String, val gameResult: String, val gameType: GameType, val gameTimeStamp: Long) {
        /**
         * Replaces the generated toString with the same four fields under the label GameRecords.
         */
        override fun toString(): String {
            return "GameRecords(avatar=$avatar, gameResult=$gameResult, gameType=$gameType, gameTimeStamp=$gameTimeStamp)"
        }

        companion object Factory {
            /**
             * The argument order differs from the constructor: avatarUrl is last here but first in
             * GameRecord. The timestamp is taken at the moment of creation.
             */
            fun create(gameResult: String, gameType: GameType, avatarUrl: String) = GameRecord(avatarUrl, gameResult, gameType, System.currentTimeMillis())
        }
    }
}
