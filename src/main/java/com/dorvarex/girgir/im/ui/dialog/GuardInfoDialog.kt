/*
 * Shows the guard relation between the current user and the partner. `setData` stores avatars,
 * nickname and guard info in fields. `onViewCreated` reads those fields once to load both avatars
 * and pick one of four texts from the two guard statuses. The close icon dismisses the dialog.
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
import com.girgir.proto.relation.nano.Guard
import com.jxenternet.honeylove.R

/** The guard between me and the chat partner: both avatars and who guards whom. */
class GuardInfoDialog : BaseDialog() {

    private var targetUid = 0L
    private var selfAvatar = ""
    private var peerAvatar = ""
    private var nickname = ""
    private var guard: Guard.GuardInfo? = null

    override fun getTagName() = "GuardInfoDialog"

    /**
     * Must be called before the dialog's view is created. The fields are only read in
     * `onViewCreated`, so later calls do not change a view already shown.
     */
    fun setData(targetUid: Long, selfAvatar: String, peerAvatar: String, nickname: String, guard: Guard.GuardInfo) {
        this.targetUid = targetUid
        this.selfAvatar = selfAvatar
        this.peerAvatar = peerAvatar
        this.nickname = nickname
        this.guard = guard
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full-screen style without title; `onStart` then sets the window to full width and
        // content height.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_guard_info, container, false)

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog starts, so its size is set here rather than in
        // `onCreate`.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        GlideUtils.loadImage(view.findViewById<ImageView>(R.id.iv_self_avatar), selfAvatar)
        GlideUtils.loadImage(view.findViewById<ImageView>(R.id.iv_peer_avatar), peerAvatar)
        // A missing `guard` counts as status 0 on both sides.
        val self = guard?.selfStatus ?: 0L
        val target = guard?.targetStatus ?: 0L
        // The cases are checked in order. Both at `GUARDING` gives the mutual text. Otherwise any
        // nonzero own status gives "waiting", so self 1 with target 2 still shows "waiting". Then
        // a nonzero partner status gives "invited by". Both 0 gives "none".
        view.findViewById<TextView>(R.id.tv_content).text = when {
            self == GUARDING && target == GUARDING -> getString(R.string.im_guard_each_other, nickname)
            self != 0L -> getString(R.string.im_guard_waiting, nickname)
            target != 0L -> getString(R.string.im_guard_invited_by, nickname)
            else -> getString(R.string.im_guard_none, nickname)
        }
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismissAllowingStateLoss() }
    }

    companion object {
        /**
         * The status both sides must hold for the mutual-guard text.
         */
        const val GUARDING = 2L
    }
}
