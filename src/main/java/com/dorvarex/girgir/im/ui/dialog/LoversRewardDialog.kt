/*
 * Announces a lovers' privilege unlocked by intimacy. `setData` keeps only the notice's type and
 * the partner's avatar, and returns the dialog for chaining. `onViewCreated` loads the avatar and
 * maps the type to a title string. The confirm button only closes the dialog.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.girgir.proto.nano.GirgirNotice
import com.jxenternet.honeylove.R

/**
 * The intimacy with the partner unlocked a lovers' privilege: the partner's avatar and which one
 * (type 1 couple avatar, 2 chat bubble, 3 stickers, 4 business card).
 */
class LoversRewardDialog : BaseDialog() {

    /**
     * Stays 0 until `setData` runs; 0 selects the generic title.
     */
    private var type = 0
    private var avatarUrl = ""

    override fun getTagName() = "LoversRewardDialog"

    /**
     * Copies only `type` from the notice. It must be called before the view is created, since the
     * title is chosen once in `onViewCreated`.
     */
    fun setData(unlock: GirgirNotice.UnLockCouplesPUniCast, avatarUrl: String): LoversRewardDialog {
        this.type = unlock.type
        this.avatarUrl = avatarUrl
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_lovers_reward, container, false)

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        GlideUtils.loadImage(view.findViewById<ImageView>(R.id.iv_avatar), avatarUrl)
        // Types 1 to 4 pick their own title; any other value, such as 0 or 7, gets the generic
        // unlocked text.
        view.findViewById<TextView>(R.id.tv_title).setText(when (type) {
            1 -> R.string.im_lovers_unlocked_avatar
            2 -> R.string.im_lovers_unlocked_chat_bubble
            3 -> R.string.im_lovers_unlocked_sticker
            4 -> R.string.im_lovers_unlocked_card
            else -> R.string.im_lovers_unlocked
        })
        view.findViewById<View>(R.id.tv_confirm).setOnClickListener { dismissAllowingStateLoss() }
    }
}
