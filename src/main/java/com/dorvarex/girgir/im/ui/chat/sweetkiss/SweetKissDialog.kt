/*
 * Built through withUid or withSessionUid, which store the partner uid and return the dialog only
 * for a positive uid, so callers get null instead of a dialog. The uid survives recreation through
 * onSaveInstanceState and is read back in onCreate. Once the view exists, the title is filled in
 * from the user service. The confirm button sends a text message through IMDataRepository and then
 * dismisses.
 */
package com.dorvarex.girgir.im.ui.chat.sweetkiss

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.TextInfo
import com.dorvarex.girgir.profile.api.IUserService
import com.girgir.proto.nano.GirgirUser
import com.jxenternet.honeylove.R
import tv.athena.core.axis.Axis

/**
 * Bundle key that carries the partner uid from onSaveInstanceState to onCreate.
 */
private const val KEY_TARGET_UID = "target_uid"

/** Sweet kiss with the chat partner: the confirm sends them a sweet-kiss message in the chat. */
class SweetKissDialog : BaseDialog() {

    private var targetUid = 0L

    override fun getTagName() = "SweetKissDialog"

    /** The partner to kiss; null (nothing to show) without one. */
    fun withUid(uid: Long): SweetKissDialog? {
        targetUid = uid
        // E.g. uid 0 or -1 returns null, though targetUid is still stored.
        return takeIf { uid > 0 }
    }

    /** The partner of the chat session [sessionUid] (a 1v1 session is keyed by the partner's uid). */
    fun withSessionUid(sessionUid: Long): SweetKissDialog? = withUid(sessionUid)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the field starts at 0, so the saved value replaces it; when the key is
        // missing, the current field value is the default.
        savedInstanceState?.let { targetUid = it.getLong(KEY_TARGET_UID, targetUid) }
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogStyle)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(KEY_TARGET_UID, targetUid)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_sweet_kiss, container, false)

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the dialog's window exists: full width, height fitted to the
        // content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = view.findViewById<TextView>(R.id.tv_title)
        Axis.getService(IUserService::class.java)?.getUserInfo(targetUid, object : IDataCallback<GirgirUser.UserInfo> {
            override fun onDataLoaded(result: GirgirUser.UserInfo) {
                // The lookup may answer after the dialog has gone; isAdded keeps getString from
                // running on a detached fragment.
                if (isAdded) title.text = getString(R.string.im_sweet_kiss_title, result.nickName)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {}
        })
        view.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // The message text is a string resource and goes to targetUid, the uid checked in
            // withUid or restored in onCreate.
            IMDataRepository.sendMsg(Msg(targetUid).apply { textInfo = TextInfo(getString(R.string.im_sweet_kiss_msg)) })
            // Allowing state loss lets the tap close the dialog even after the host's state has
            // been saved.
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismissAllowingStateLoss() }
    }
}
