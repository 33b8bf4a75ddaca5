/*
 * Explains intimacy with the chat partner. `setData` stores the value, avatar and uid and returns
 * the dialog for chaining before it is shown. `onViewCreated` writes the value into the title,
 * loads the avatar, and adds an `IntimateExplainView` built in code into the content frame.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.im.ui.widget.IntimateExplainView
import com.jxenternet.honeylove.R

/** The intimacy with the chat partner: its value, the partner's avatar and what intimacy unlocks. */
class IntimateExplainDialog : BaseDialog() {

    private var intimacy = 0L
    private var avatarUrl = ""
    private var targetUid = 0L

    override fun getTagName() = "IntimateExplainDialog"

    /**
     * Returns the same dialog so it can be chained into `show`. It must run before the view is
     * created, since the fields are read only then.
     */
    fun setData(intimacy: Long, avatarUrl: String, targetUid: Long): IntimateExplainDialog {
        this.intimacy = intimacy
        this.avatarUrl = avatarUrl
        this.targetUid = targetUid
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_intimate_explain, container, false)

    override fun onStart() {
        super.onStart()
        // The window is sized in `onStart` because before that the dialog's window does not exist;
        // the result is full width and content height.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The stored intimacy is formatted into the title string, which is 0 if `setData` was
        // never called.
        view.findViewById<TextView>(R.id.tv_title).text = getString(R.string.im_intimate_value, intimacy)
        GlideUtils.loadImage(view.findViewById<ImageView>(R.id.iv_avatar), avatarUrl)
        // The explanation view is created in code and added to the frame each time the dialog's
        // view is built.
        view.findViewById<FrameLayout>(R.id.fl_content).addView(IntimateExplainView(requireContext()))
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismissAllowingStateLoss() }
    }
}
