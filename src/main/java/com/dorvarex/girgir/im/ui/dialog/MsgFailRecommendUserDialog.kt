/*
 * Shows a horizontal list of recommended users and opens a user's card when one is tapped.
 * onViewCreated logs a view event, wires the adapter, the click handler and the close icon, then
 * asks ChatRepository.getImRecommendUserList for the users. The result fills the adapter, and an
 * empty result switches the list for an empty-state text. Both tapping a user and closing use
 * dismissAllowingStateLoss.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.image.RoundCornerImageView
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.profile.api.IUserService
import com.jxenternet.honeylove.R
import tv.athena.core.axis.Axis

class MsgFailRecommendUserDialog : BaseDialog() {

    override fun getTagName() = "MsgFailRecommendUserDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, com.dorvarex.girgir.commonresource.R.style.GrindrDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_msg_fail_recommend_user, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }


    private var userAdapter: UserAdapter? = null
    /**
     * Read-only access for callers; null until the view has been created.
     */
    val adapter: UserAdapter? get() = userAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logged on each view creation, so once per showing.
        Axis.getService(IHiido::class.java)?.sendEvent("20203", "0022")

        userAdapter = UserAdapter(context)
        with (view.findViewById<RecyclerView>(R.id.rv_user)) {
            // A single horizontal row of users.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = userAdapter
        }

        userAdapter?.setOnItemClickLitener(object: BaseRecycleAdapter.OnItemClickLitener<Any?> {
            override fun onItemClick(view: View, item: Any?) {
                // The adapter hands the item over as Any?, and this non-null cast needs every item
                // to be a GirgirUser.UserInfo.
                val user = item as GirgirUser.UserInfo
                Axis.getService(IUserService::class.java)?.showUserCard(user.uid, null,"3")

                // A second event tells taps apart from plain views of the dialog.
                Axis.getService(IHiido::class.java)?.sendEvent("20203", "0023")

                // Unlike dismiss, this does not throw if the host has already saved its state.
                dismissAllowingStateLoss()
            }
        })

        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }

        // The list arrives through the callback, and the isAdded check drops results that come
        // after the fragment has been detached.
        ChatRepository.getImRecommendUserList { userList ->
            if (!isAdded) return@getImRecommendUserList
            userAdapter?.setData(userList)
            // For an empty list, the list is hidden and the empty text shown. Otherwise both keep
            // the visibility set in the layout.
            if (userList.isEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.rv_user).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Binds GirgirUser.UserInfo entries, which come straight from the repository without
     * conversion.
     */
    inner class UserAdapter constructor(context: Context?) : BaseRecycleAdapter<GirgirUser.UserInfo>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val layoutInflater = LayoutInflater.from(context)
            val view = layoutInflater.inflate(R.layout.item_msg_fail_recommend_user, parent, false)
            return ViewHolder(view)
        }

        open inner class ViewHolder constructor(itemView: View) : BaseViewHolder(itemView) {
            private val avatarView = itemView.findViewById<View>(R.id.riv_avatar) as RoundCornerImageView
            private val nicknameView = itemView.findViewById<View>(R.id.tv_nickname) as TextView

            override fun initializeData(position: Int) {

                val user = data[position]
                if (user != null) {
                    // The proto field is nickName, spelled unlike the nickname field on the IM
                    // User model.
                    nicknameView.text = user.nickName
                    GlideUtils.loadImage(avatarView, user.avatarUrl)
                }
            }
        }
    }
}
