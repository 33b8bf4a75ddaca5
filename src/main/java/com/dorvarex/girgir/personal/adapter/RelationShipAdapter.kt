/*
 * Builds relationship-list rows of RelationItem and picks the row view holder from the two
 * constructor values. Type 2 gives block-list rows. Type 1 with status 1, 2 or 3 gives following,
 * follower or friend rows, and every other combination falls back to the base adapter's holder.
 * Each holder receives this adapter, which exposes the listener that row actions go through.
 */
package com.dorvarex.girgir.personal.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.personal.bean.RelationItem
import com.dorvarex.girgir.personal.viewholder.BlockListViewHolder
import com.dorvarex.girgir.personal.viewholder.FollowersViewHolder
import com.dorvarex.girgir.personal.viewholder.FollowingViewHolder
import com.dorvarex.girgir.personal.viewholder.FriendsViewHolder
import com.jxenternet.honeylove.R

/**
 * desc: 粉丝、关注、黑名单的适配器
 */
class RelationShipAdapter(private val relationshipType: Int, private val relationshipStatus: Int) : BaseRecycleAdapter<RelationItem>() {

    /**
     * The block and follow callbacks carry the row position along with the user, while toProfile
     * gets only the user.
     */
    interface OnOperateListener {
        fun block(pos: Int, bean: GirgirUser.UserInfo)
        fun unBlock(pos: Int, bean: GirgirUser.UserInfo)
        fun follow(pos: Int, bean: GirgirUser.UserInfo)
        fun unFollow(pos: Int, bean: GirgirUser.UserInfo)
        fun toProfile(bean: GirgirUser.UserInfo)
    }

    var listener: OnOperateListener? = null

    /**
     * Both selectors are fixed at construction, so every row in one adapter uses the same holder
     * type; viewType is only passed on to the fallback.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (relationshipType) {
            // block list
            2 ->
                BlockListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_blocklist, parent, false), this)
            // relations: following, followers or friends
            1 ->
                when (relationshipStatus) {
                    // These branches return from onCreateViewHolder directly, while the inner else
                    // yields the value of the outer when; both paths end with the same result.
                    2 -> return FollowersViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_followers, parent, false), this)
                    1 -> return FollowingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_following, parent, false), this)
                    3 -> return FriendsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_friend, parent, false), this)
                    else -> super.onCreateViewHolder(parent, viewType)
                }

            else -> super.onCreateViewHolder(parent, viewType)
        }
    }
}
