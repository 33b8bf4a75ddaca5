/*
 * A popup that lists users with dividers between rows. Tapping a row dismisses the popup and then
 * passes that row's position and user to the constructor's onClickListener. The list starts empty,
 * and initData fills it only once, with the first non-empty list it receives.
 */
package com.dorvarex.girgir.revenue.gift.giftbar.widget

import android.content.Context
import android.view.LayoutInflater

import androidx.recyclerview.widget.RecyclerView

import com.dorvarex.girgir.framework.widget.BasePopupWindow
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.revenue.gift.giftbar.adapter.SelectUsersAdapter
import com.jxenternet.honeylove.R
import com.yy.liveplatform.proto.nano.LpfUser

class UserSelectWindow(
    context: Context,
    private val mRevenueCallback: IGiftUIService.IRevenueCallback?,
    private val onClickListener: ((Int, LpfUser.UserInfo) -> Unit)? = null
    )
    : BasePopupWindow(context) {
    private var adapter : SelectUsersAdapter? = null
    private var allReadyLoaded = false
    init {
        // The content view must be set before initView, because initView finds the RecyclerView
        // through contentView.
        setContentView(LayoutInflater.from(context).inflate(2131427870, null))
        initView()
    }
    fun initData(users : MutableList<LpfUser.UserInfo>?){
        // Null or empty lists leave allReadyLoaded false, so a later non-empty list can still
        // load. After one load, every further call is ignored.
        if (!users.isNullOrEmpty() && !allReadyLoaded){
            adapter?.setData(users)
            allReadyLoaded = true
        }
    }
    private fun initView(){
        contentView.findViewById<RecyclerView>(R.id.rv_users).addItemDecoration(SimpleDividerItemDecoration())
        adapter = SelectUsersAdapter(context)
        contentView.findViewById<RecyclerView>(R.id.rv_users).adapter = adapter
        adapter?.setData(arrayListOf())
        // The popup is dismissed first, then the caller's listener runs. Without a listener, a tap
        // only closes the popup.
        adapter?.onClickListener = { position, item ->
            dismiss()
            onClickListener?.invoke(position, item)
        }
        
    }
    companion object{
        private const val TAG = "UserSelectWindow"
    }

}
