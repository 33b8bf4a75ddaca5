/*
 * Binds one relation row from the adapter's current data. Avatar and name come from the user's
 * info, and taps on the row go to the adapter's listener as a profile request. Each concrete
 * holder decides which listener call the action button makes, unblock, follow or unfollow, and
 * passes the row position at click time.
 */
package com.dorvarex.girgir.personal.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.personal.adapter.RelationShipAdapter
import com.girgir.proto.nano.GirgirUser
import com.jxenternet.honeylove.R

/**
 * A row of the relationship lists: avatar and name (tap opens the profile) and one action button,
 * which hands the row to the adapter's listener.
 */
abstract class RelationViewHolder(itemView: View, protected val adapter: RelationShipAdapter) : BaseViewHolder(itemView) {

    /**
     * pos is the position at click time, which can differ from the position the row was bound at.
     */
    abstract fun onAction(listener: RelationShipAdapter.OnOperateListener, pos: Int, user: GirgirUser.UserInfo)

    override fun initializeData(position: Int) {
        // The user read here at bind time is the one that both click handlers later report.
        val user = adapter.data[position].userInfo
        GlideUtils.loadImage(itemView.findViewById<ImageView>(R.id.iv_avatar), user.avatarUrl)
        // A remark name wins when set; a null or empty one falls back to the nickname.
        itemView.findViewById<TextView>(R.id.tv_name).text = if (user.remarkName.isNullOrEmpty()) user.nickName else user.remarkName
        // The listener is read at click time, so one set after binding still gets the tap, and a
        // null listener ignores it.
        itemView.setOnClickListener { adapter.listener?.toProfile(user) }
        itemView.findViewById<TextView>(R.id.tv_action).setOnClickListener {
            // bindingAdapterPosition is RecyclerView.NO_POSITION (-1) when the row was removed
            // before the click.
            adapter.listener?.let { onAction(it, bindingAdapterPosition, user) }
        }
    }
}

class BlockListViewHolder(itemView: View, adapter: RelationShipAdapter) : RelationViewHolder(itemView, adapter) {
    override fun onAction(listener: RelationShipAdapter.OnOperateListener, pos: Int, user: GirgirUser.UserInfo) = listener.unBlock(pos, user)
}

class FollowersViewHolder(itemView: View, adapter: RelationShipAdapter) : RelationViewHolder(itemView, adapter) {
    override fun onAction(listener: RelationShipAdapter.OnOperateListener, pos: Int, user: GirgirUser.UserInfo) = listener.follow(pos, user)
}

class FollowingViewHolder(itemView: View, adapter: RelationShipAdapter) : RelationViewHolder(itemView, adapter) {
    override fun onAction(listener: RelationShipAdapter.OnOperateListener, pos: Int, user: GirgirUser.UserInfo) = listener.unFollow(pos, user)
}

class FriendsViewHolder(itemView: View, adapter: RelationShipAdapter) : RelationViewHolder(itemView, adapter) {
    /**
     * Friends rows unfollow, the same as following rows.
     */
    override fun onAction(listener: RelationShipAdapter.OnOperateListener, pos: Int, user: GirgirUser.UserInfo) = listener.unFollow(pos, user)
}
