/*
 * Shows a list of users as rows with avatar, nickname and a gender badge, and reports a tapped
 * row's position and user through onClickListener. Each row is bound in
 * SelectUsersViewHolder.initializeData, which reads the adapter's data list at the given position.
 * A tap records selectPosition only after the listener has run. setData only forwards to the base
 * adapter.
 */
package com.dorvarex.girgir.revenue.gift.giftbar.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.dorvarex.girgir.framework.widget.ClickHelper
import com.jxenternet.honeylove.R
import com.yy.liveplatform.proto.nano.LpfUser

import tv.athena.util.common.SizeUtils

class SelectUsersAdapter(context: Context?) : BaseRecycleAdapter<LpfUser.UserInfo>(context) {
    var onClickListener: ((Int, LpfUser.UserInfo) -> Unit)? = null
    /**
     * Starts at 0, so the first row counts as selected before any tap. Only the row click handler
     * changes it.
     */
    var selectPosition = 0

    companion object {
        const val TAG = "SelectUsersAdapter"
    }
    inner class SelectUsersViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * The views are nullable, so if the layout lacks one of these ids, the null-safe calls
         * below simply skip that view.
         */
        private val avatarView: CircleImageView? = itemView.findViewById(R.id.av_avatar)
        private val nameView: TextView? = itemView.findViewById(R.id.tv_name)
        private val genderView: ImageView? = itemView.findViewById(R.id.iv_gender)
        override fun initializeData(position: Int) {
            // Replaces the row's layout params on every bind so it spans the full width with a
            // height from SizeUtils.dp2px(36f). This is needed because rows are inflated with a null
            // parent, which drops the layout's own size attributes.
            itemView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    SizeUtils.dp2px(36f)
            )
            val bean = data[position]
            GlideUtils.loadImage(avatarView, bean.avatarUrl)
            nameView?.text = bean.nickName
            setGender(bean.gender)
            // The handler captures this bind's position and user. Because it is set again on every
            // bind, a recycled row reports its newest data.
            ClickHelper.onClick(itemView) {
                onClickListener?.invoke(position, bean)
                selectPosition = position
            }
        }

        private fun setGender(gender: Int) {
            // Values other than 1 and 0 keep the default badge
            var bgId = 2131166636
            var iconId = 2131166100

            when (gender) {
                1 -> {
                    bgId = 2131166590
                    iconId = 2131166065
                }

                0 -> {
                    bgId = 2131166618
                    iconId = 2131166033
                }
            }
            genderView?.setBackgroundResource(bgId)
            genderView?.setImageResource(iconId)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return SelectUsersViewHolder(LayoutInflater.from(context).inflate(2131427793, null))
    }

    override fun setData(users: MutableList<LpfUser.UserInfo>?) {
        super.setData(users)
    }
}
