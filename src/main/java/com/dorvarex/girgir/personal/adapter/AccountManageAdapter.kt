/*
 * Turns a list of GirgirUser.UserBindInfo entries into account-management rows and sends taps to
 * one listener. The adapter creates an AccountViewHolder for each row. Each holder reads its entry
 * from the adapter's data by position and chooses a label from the entry's platform code and
 * status. It then resets the row's optional views and click handling before applying them again.
 * The listener is read only when a row is tapped, so it can be set or replaced after binding;
 * while it is null, taps do nothing.
 */
package com.dorvarex.girgir.personal.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.jxenternet.honeylove.R
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.util.AppContext

class AccountManageAdapter : BaseRecycleAdapter<GirgirUser.UserBindInfo>() {
    /**
     * Read inside each click handler at tap time rather than captured when the row is bound.
     */
    var listener: OnViewClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return AccountViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_account_manage, parent, false), this)
    }

    /**
     * Each callback matches one kind of row: password rows (code -2), account cancel (-1), phone
     * (0), and bound third-party rows (codes 1 to 6 with status 1).
     */
    interface OnViewClickListener {
        fun onThirdPartUnBind(product: ThirdPartyProduct)

        fun onPhoneBinding()

        fun onAccountCancel()

        fun onChangePassword()

        fun onInitPassword()
    }

    /**
     * Keeps a reference to the adapter so it can read both the data list and whatever listener is
     * current.
     */
    private class AccountViewHolder (itemView: View, private val adapter: AccountManageAdapter) : BaseViewHolder(itemView) {
        override fun initializeData(position: Int) {
            val bean = adapter.data[position]

            // Only platform codes 1 to 6 set this; codes -2, -1, 0 and any other code leave it
            // null.
            var productType: ThirdPartyProduct? = null
            when (bean.platform) {
                -2 -> {
                    var localItemView = itemView
                    // Status 1 offers a password change and any other status offers initial setup;
                    // the click handler for this row uses the same status test, so the label and
                    // the action agree.
                    localItemView.findViewById<TextView>(R.id.tv_platform).text = if (bean.status == 1) ResUtil.getString(R.string.change_password) else ResUtil.getString(R.string.init_password)
                }
                -1 -> {
                    var localItemView = itemView
                    localItemView.findViewById<TextView>(R.id.tv_platform).text = AppContext.getContext().getString(R.string.account_cancel)
                }
                0//手机
                -> {
                    var localItemView = itemView
                    localItemView.findViewById<TextView>(R.id.tv_platform).text = AppContext.getContext().getString(R.string.telephone)
                }
                //开放平台
                1//Facebook
                -> {
                    productType = ThirdPartyProduct.FACEBOOK
                    var localItemView = itemView
                    localItemView.findViewById<TextView>(R.id.tv_platform).text = AppContext.getContext().getString(R.string.Facebook)
                }
                2 -> {
                    productType = ThirdPartyProduct.GOOGLE
                    var localItemView = itemView
                    localItemView.findViewById<TextView>(R.id.tv_platform).text = AppContext.getContext().getString(R.string.Google)
                }
                3 -> {
                    productType = ThirdPartyProduct.TWITTER
                    var localItemView = itemView
                    localItemView.findViewById<TextView>(R.id.tv_platform).text = AppContext.getContext().getString(R.string.twitter)
                }
                4 -> {
                    productType = ThirdPartyProduct.INSTAGRAM
                    var localItemView = itemView
                    localItemView.findViewById<TextView>(R.id.tv_platform).text = AppContext.getContext().getString(R.string.instagram)
                }
                5 -> {
                    productType = ThirdPartyProduct.WECHAT
                    var localItemView = itemView
                    localItemView.findViewById<TextView>(R.id.tv_platform).text = AppContext.getContext().getString(R.string.wechat)
                }
                6 -> {
                    productType = ThirdPartyProduct.SNAPCHAT
                    var localItemView = itemView
                    localItemView.findViewById<TextView>(R.id.tv_platform).text = AppContext.getContext().getString(R.string.snapchat)
                }
            }
            // Holders are recycled, so all three optional labels and the click listener are
            // cleared first; without this a row would keep the visibility and tap action of the
            // row it showed before.
            itemView.findViewById<TextView>(R.id.tv_phone).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_binding).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_disconnect).visibility = View.GONE
            itemView.setOnClickListener(null)
            // Phone row: status 0 shows the binding prompt, status 1 shows the masked number, and
            // any other status shows neither; the row is clickable in every case.
            if (bean.platform == 0) {
                if (bean.status == 0) {
                    itemView.findViewById<TextView>(R.id.tv_binding).visibility = View.VISIBLE
                } else if (bean.status == 1) {
                    itemView.findViewById<TextView>(R.id.tv_phone).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_phone).text = maskPhone(bean.content)
                }
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        adapter.listener?.onPhoneBinding()
                    }
                })
            } else if (bean.platform == -1) {
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        adapter.listener?.onAccountCancel()
                    }
                })
            } else if (bean.platform == -2) {
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (bean.status == 1) {
                            adapter.listener?.onChangePassword()
                        } else {
                            adapter.listener?.onInitPassword()
                        }
                    }
                })
            } else {
                // A third-party row is clickable only when bound (status 1); an unbound row keeps
                // the null click listener set above.
                if (bean.status == 1) {
                    // the disconnect label is only shown in the girgir build
                    if ("honeylove" == "girgir") {
                        itemView.findViewById<TextView>(R.id.tv_disconnect).visibility = View.VISIBLE
                    }
                    // Copied into a val so the null check inside onClick can smart-cast it, which
                    // a captured, reassigned var does not allow.
                    val product = productType
                    itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // productType is null for any platform code outside 1 to 6 that
                            // reaches this branch, and then a tap does nothing.
                            if (product != null) {
                                adapter.listener?.onThirdPartUnBind(product)
                            }
                        }
                    })
                }
            }
        }

        /**
         * Replaces every character except the last four with an asterisk and returns strings of
         * four or fewer characters unchanged; for example, "123456789" (9 characters) becomes five
         * asterisks followed by "6789".
         */
        private fun maskPhone(phone: String): String {
            if (phone.length > 4) {
                var maskString: String = ""
                for (i in 0 until (phone.length - 4)) {
                    maskString = maskString.plus("*")
                }
                maskString = maskString.plus(phone.substring(phone.length - 4))
                return maskString
            }
            return phone
        }
    }
}
