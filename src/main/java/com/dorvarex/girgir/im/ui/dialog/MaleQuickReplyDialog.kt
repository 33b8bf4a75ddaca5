/*
 * Shows a grid of users and, when the user confirms, sends the same gift to each of them. A caller
 * passes the users, gift id and icon through setQuickReplyData before the view is built, because
 * onViewCreated loads the list into the adapter only once. On confirm, each user gets a gift sent
 * through IGiftUIService. Each successful send is followed by an IM gift message built from the
 * stored icon and id, and every outcome is reported as an event. The dialog then closes, and the
 * listener from setDismissListener runs on each dismiss.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.platform.IDialog
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.image.RoundCornerImageView
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.IMGiftInfo
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.User
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.jxenternet.honeylove.R
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult
import tv.athena.core.axis.Axis
import tv.athena.util.NetworkUtils

class MaleQuickReplyDialog: BaseDialog(), IDialog {

    override fun getTagName() = "MaleQuickReplyDialog"


    /**
     * Set only through setQuickReplyData; while null, the confirm button sends no gifts.
     */
    var users: List<User>? = null
        private set
    var propsId: Int = 0
        private set
    var giftIcon: String = ""
        private set

    /**
     * @param giftIcon:礼物图标
     * @param propsId:礼物id
     */
    fun setQuickReplyData(
        data: List<User>,
        propsId:Int,
        giftIcon: String
    ): MaleQuickReplyDialog {
        this.users = data
        this.propsId = propsId
        this.giftIcon = giftIcon
        // Returns the same instance so the data call can be chained straight into showing the
        // dialog.
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, com.dorvarex.girgir.commonresource.R.style.GrindrDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_male_quick_reply, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog window exists by then; the width fills the screen and
        // the height wraps the grid, whatever size the theme gives.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    /**
     * Stays null until onViewCreated builds it.
     */
    private var userAdapter: UserAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        userAdapter = UserAdapter(context)
        with (view.findViewById<RecyclerView>(R.id.rv_user)) {
            // Three users per row.
            layoutManager = GridLayoutManager(requireContext(), 3)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = userAdapter
        }
        // Copies the users into the adapter once, so a later setQuickReplyData call does not
        // refresh an open grid.
        userAdapter?.setData(users?.toMutableList())

        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        view.findViewById<TextView>(R.id.tv_operate).setOnClickListener {
            // Checked before any send, so without a network nothing is sent, a toast is shown and
            // the dialog stays open.
            if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                ToastUtil.show(R.string.alert_networkMissingTitle)
                return@setOnClickListener
            }

            // One gift request per user, each with its own callback, so some sends can succeed
            // while others fail.
            users?.forEach { user ->
                Axis.getService(IGiftUIService::class.java)?.sendGiftById(
                        requireContext(),
                        user.covertToUserInfo(),
                        propsId,
                        2004,
                        1,
                        object: IDataCallback<SendGiftResult?> {
                            // The message goes to this user's uid and reads giftIcon and propsId
                            // from the dialog when the callback runs, with one award and no auto
                            // award.
                            override fun onDataLoaded(result: SendGiftResult?) {
                                // Tell the receiver about the gift with a gift message
                                val msg = Msg(user.uid).apply {
                                    giftInfo = IMGiftInfo()
                                    giftInfo?.icon = this@MaleQuickReplyDialog.giftIcon
                                    giftInfo?.propsId = this@MaleQuickReplyDialog.propsId
                                    giftInfo?.autoAward = false
                                    giftInfo?.awardNum = 1
                                }
                                IMDataRepository.sendMsg(msg)

                                // The last argument is "0" on success, paired with the receiver's
                                // uid.
                                Axis.getService(IHiido::class.java)?.sendEvent("20112", "0009", user.uid.toString(), "0")
                            }

                            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                                // The same event with "1" marks a failed send, and no chat message
                                // is sent.
                                Axis.getService(IHiido::class.java)?.sendEvent("20112", "0009", user.uid.toString(), "1")
                            }
                        },
                        null
                )
            }
            // Called once per click, not once per user, whatever the outcome of each send.
            ChatRepository.maleQuickReplyGivegiftCount()

            // Closes without waiting for the callbacks; they only read the dialog's fields and do
            // not touch its views.
            dismiss()
        }

        // Sent each time the view is created, which is once per showing.
        Axis.getService(IHiido::class.java)?.sendEvent("20112", "0010")
    }

    override fun showByManager(act: FragmentActivity): Boolean {
        // Always reports the dialog as shown.
        show(act)
        return true
    }

    override fun showByManager(fragment: Fragment) {
        show(fragment)
    }

    /**
     * Holds one listener; a later setDismissListener call replaces the earlier one.
     */
    private var dismissListener: (() -> Unit)? = null
    override fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, including the close icon, the confirm button, back and touches
        // outside.
        dismissListener?.invoke()
    }

    override fun canReplace() = false

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Fills each grid cell from a User, using its nickname and avatar URL.
     */
    inner class UserAdapter constructor(context: Context?) : BaseRecycleAdapter<User>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val layoutInflater = LayoutInflater.from(context)
            val view = layoutInflater.inflate(R.layout.item_male_quick_reply_user, parent, false)
            return ViewHolder(view)
        }

        open inner class ViewHolder constructor(itemView: View) : BaseViewHolder(itemView) {
            private val avatarView = itemView.findViewById<View>(R.id.riv_avatar) as RoundCornerImageView
            private val nicknameView = itemView.findViewById<View>(R.id.tv_nickname) as TextView

            override fun initializeData(position: Int) {

                // Null entries are skipped, so their cells are not updated.
                val user = data[position]
                if (user != null) {
                    nicknameView.text = user.nickname
                    GlideUtils.loadImage(avatarView, user.avatarUrl)
                }
            }
        }
    }
}
