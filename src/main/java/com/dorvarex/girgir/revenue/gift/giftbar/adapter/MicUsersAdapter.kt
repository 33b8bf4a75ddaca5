/*
 * Binds user records to rows showing an avatar, a 1-based order number or a host label, and an
 * optional follow button. setData finds the highlighted row by matching uid. Tapping a row reports
 * the user through onClickListener, moves selectPosition and rebinds every row. While
 * isInSendAllMic is true, every row is drawn highlighted and taps are ignored. Follow state comes
 * from an observed value tied to the lifecycle of the row's context.
 */
package com.dorvarex.girgir.revenue.gift.giftbar.adapter

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

import com.girgir.proto.nano.GirgirUser.UserInfo
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.dorvarex.girgir.framework.widget.ClickHelper
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.profile.api.IFollowService
import com.jxenternet.honeylove.R

import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.util.common.SizeUtils

/**
 * With showHost, row 0 is labelled as host instead of numbered. showSort hides or shows the
 * numbers on the other rows. showFollow turns on the follow button.
 */
class MicUsersAdapter(context: Context?, var showHost: Boolean = false, var showSort: Boolean = true, var showFollow: Boolean = false) :
    BaseRecycleAdapter<UserInfo>(context) {

    inner class MicUsersViewHolder(itemView: View) : BaseViewHolder(itemView) {

        private val avatarView: CircleImageView? = itemView.findViewById(R.id.av_avatar)
        private val tvSort: TextView? = itemView.findViewById(R.id.tv_mic_sort)
        private val tvHost : TextView ?= itemView.findViewById(R.id.tv_mic_host)
        private val ivFollow : ImageView ?= itemView.findViewById(R.id.iv_mic_follow)

        override fun initializeData(position: Int) {
            // The row is inflated with a null parent, so its XML layout params are lost. Each bind
            // therefore sets wrap-content width and a 43dp height.
            itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, SizeUtils.dp2px(43f))
            val micUser = data[position]
            GlideUtils.loadImage(avatarView, micUser.avatarUrl)
            if (showHost){
                // Numbers still come from position + 1 when a host row is present. The second row
                // reads 2, so no row shows 1.
                if (position == 0){
                    tvSort?.visibility = View.GONE
                    tvHost?.visibility = View.VISIBLE
                }else{
                    tvSort?.visibility = if (showSort) View.VISIBLE else View.GONE
                    tvSort?.text = (position + 1).toString()
                    tvHost?.visibility = View.GONE
                }
            }else{
                tvSort?.visibility = if (showSort) View.VISIBLE else View.GONE
                tvSort?.text = (position + 1).toString()
                tvHost?.visibility = View.GONE
            }
            // Only the selected row gets the orange border and filled badges, and the rest get the
            // grey style. In send-all mode every row takes the selected style.
            if (!isInSendAllMic) {
                if (position == selectPosition) {
                    avatarView?.borderColor = Color.parseColor("#FF7333")
                    tvSort?.background = ContextCompat.getDrawable(context, R.drawable.gradient_shape_ff7333_filltran)
                    tvSort?.setTextColor(Color.parseColor("#FFFFFF"))
                    tvHost?.background = ContextCompat.getDrawable(context, R.drawable.gradient_shape_ff7333_filltran2)
                    tvHost?.setTextColor(Color.parseColor("#FFFFFF"))
                } else {
                    avatarView?.borderColor = Color.parseColor("#00000000")
                    tvSort?.background = ContextCompat.getDrawable(context, R.drawable.gradient_shape_e4e7ed_filltran)
                    tvSort?.setTextColor(Color.parseColor("#1D1D1D"))
                    tvHost?.background = ContextCompat.getDrawable(context, R.drawable.gradient_shape_e4e7ed_filltran2)
                    tvHost?.setTextColor(Color.parseColor("#1D1D1D"))
                }
            } else {
                avatarView?.borderColor = Color.parseColor("#FF7333")
                tvSort?.background = ContextCompat.getDrawable(context, R.drawable.gradient_shape_ff7333_filltran)
                tvSort?.setTextColor(Color.parseColor("#FFFFFF"))
                tvHost?.background = ContextCompat.getDrawable(context, R.drawable.gradient_shape_ff7333_filltran2)
                tvHost?.setTextColor(Color.parseColor("#FFFFFF"))
            }

            if (showFollow){
                initFollowState(position)
            }else{
                ivFollow?.visibility = View.GONE
            }
            // The listener is set again on each bind and captures this position and user.
            // isInSendAllMic is checked at tap time, and notifyDataSetChanged redraws all rows so
            // the highlight moves.
            ClickHelper.onClick(itemView, {
                if (!isInSendAllMic) {
                    onClickListener?.invoke(position, micUser)
                    selectPosition = position
                    notifyDataSetChanged()
                }
            })
        }

        /**
         * Hides the button once the service reports the bound user as followed. Otherwise it stays
         * visible and a tap sends the follow request.
         */
        private fun initFollowState(position: Int){
            val service = Axis.getService(IFollowService::class.java)
            val uid = data[position].uid
            ivFollow?.apply {
                // The ImageView's context must be a LifecycleOwner, or this cast throws. Each bind
                // adds another observer. Null values are skipped, as are updates for a user no
                // longer bound to this view.
                tag = uid
                service?.getFollowStatusData(uid, true)?.observe(context as LifecycleOwner, androidx.lifecycle.Observer {
                    if (tag != uid) return@Observer
                    it?.let {
                        Log.i(TAG, "Query ${AuthHelper.getUid()} and $uid. is follow = $it.")
                        if (it) {
                            visibility = View.GONE
                            setOnClickListener(null)
                        } else {
                            visibility = View.VISIBLE
                        }
                    }
                })
                // Tapping logs an event and then asks the service to follow uid. On failure a
                // toast is shown and the button stays. On success the button becomes INVISIBLE,
                // keeping its space, rather than GONE as in the observer.
                ClickHelper.onClick(this, {
                    Axis.getService(IHiido::class.java)?.sendEvent("20701", "0015")
                    service?.follow(true, uid, context, callback = object : IDataCallback<Boolean> {
                        override fun onDataNotAvailable(errorCode: Int, desc: String) {
                            ToastUtil.show(R.string.op_failure)
                        }

                        override fun onDataLoaded(result: Boolean) {
                            ToastUtil.show(R.string.follow_success)
                            ivFollow?.setOnClickListener(null)
                            ivFollow?.visibility = View.INVISIBLE
                        }
                    })
                })
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // A null parent means the item root's layout params are dropped, which is why
        // initializeData sets them.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_item_mic_users, null)
        return MicUsersViewHolder(view)
    }

    /**
     * Index of the highlighted row. It is changed by taps and by setData, and it can be -1.
     */
    var selectPosition: Int = 0

    /**
     * When true, all rows render as selected and row taps do nothing.
     */
    var isInSendAllMic: Boolean = false

    /**
     * Receives the tapped position and user, before the selection moves.
     */
    var onClickListener: ((Int, UserInfo) -> Unit)? = null

    fun setData(users: MutableList<UserInfo>, currentUsers: UserInfo?) {
        // Example: uids [5, 8, 9] with a current uid of 8 give 1. A null current user, or no
        // match, gives -1, so no row is highlighted.
        selectPosition = users.indexOfFirst { it?.uid == currentUsers?.uid }
        KLog.info(TAG, "selectPosition  = $selectPosition,currentUsers = ${currentUsers?.uid},users = $users")
        super.setData(users)
    }

    companion object {
        const val TAG = "MicUsersAdapter"
    }
}
