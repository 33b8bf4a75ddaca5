/*
 * Shows a full-screen dialog for editing the remark name shown for one user, prefilled with the
 * current remark or the nickname. After the view is created, the user is loaded through
 * UserRepository and bindUserInfo wires the edit box, clear button, cancel paths and confirm
 * button. Confirm sends the trimmed text with updateRemarkName, posts UserInfoUpdateEvent on
 * success, then dismisses. withUserIdAndSource must run before the dialog is shown, because
 * onCreate reports the source and onViewCreated loads by userId.
 */
package com.dorvarex.girgir.profile.dialog

import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.dialog.DialogHelper
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserInfoUpdateEvent
import com.dorvarex.girgir.repository.UserRepository
import com.jxenternet.honeylove.R
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

class NicknameRemarkDialog : BaseDialog() {

    companion object {
        private const val TAG = "NicknameRemarkDialog"
    }

    /**
     * Stays 0 unless withUserIdAndSource sets it before the view is created.
     */
    private var userId = 0L

    private var _source = ""

    val source get() = _source

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    fun withUserIdAndSource(userId: Long, from: String): NicknameRemarkDialog {
        this.userId = userId
        this._source = from
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dorvarex_Dialog)
        // Reports that the dialog opened, tagged with the caller's source.
        Axis.getService(IHiido::class.java)?.sendEvent("30401", "0001", _source)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_nickname_remark, container, false)
    }

    override fun onStart() {
        super.onStart()

        val dialog = dialog

        if (dialog != null) {
            val window = dialog.window

            // A full-screen window lets ll_root fill the screen, so a tap beside the card reaches
            // its cancel listener.
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }

        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        UserRepository.getUserInfo(userId, object : IDataCallback<GirgirUser.UserInfo> {
            override fun onDataLoaded(userInfo: GirgirUser.UserInfo) {
                bindUserInfo(userInfo)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                // The load can finish after the dialog has gone, and toasting or dismissing a
                // detached fragment must be avoided.
                if (!isAdded) return
                ToastUtil.showText(desc)
                dismissAllowingStateLoss()
            }
        }, IUserService.DataType.ALL_INFO, 2)
    }

    private fun bindUserInfo(userInfo: GirgirUser.UserInfo) {
        if (!isAdded) return

        // An empty remark falls back to the nickname, so a user with remark "" and nickname "Ann"
        // shows "Ann".
        requireView().findViewById<EditText>(R.id.et_nickname_remark)?.setText(if (TextUtils.isEmpty(userInfo.remarkName)) userInfo.nickName else userInfo.remarkName)
        // Puts the cursor after the prefilled text.
        requireView().findViewById<EditText>(R.id.et_nickname_remark).setSelection(requireView().findViewById<EditText>(R.id.et_nickname_remark)!!.text.length)
        requireView().findViewById<TextView>(R.id.tv_nickname_real).text = getString(R.string.remark_my_nickname, userInfo.nickName)
        // The filter is set after setText, so the prefilled text is not cut; only later edits are
        // capped at 10 characters.
        requireView().findViewById<EditText>(R.id.et_nickname_remark)!!.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
        requireView().findViewById<ImageView>(R.id.iv_delete)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<EditText>(R.id.et_nickname_remark).setText("")
            }
        })
        requireView().findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAllowingStateLoss()
                Axis.getService(IHiido::class.java)?.sendEvent("30401", "0002", _source, "2")
            }
        })
        // A tap on the root layout counts as cancel and sends the same "2" event as the cancel
        // button.
        requireView().findViewById<LinearLayout>(R.id.ll_root)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAllowingStateLoss()
                Axis.getService(IHiido::class.java)?.sendEvent("30401", "0002", _source, "2")
            }
        })
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Disabling confirm blocks a second submit while the request is pending.
                requireView().findViewById<TextView>(R.id.tv_confirm)!!.isClickable = false
                DialogHelper.showLoading(context)
                // Trimming turns an all-space entry like "   " into "", which the next check
                // replaces with the nickname.
                var remark = requireView().findViewById<EditText>(R.id.et_nickname_remark)?.text?.trim()?.toString()
                if (TextUtils.isEmpty(remark)) {
                    remark = userInfo.nickName
                }
                Axis.getService(IHiido::class.java)?.sendEvent("30401", "0002", _source, "1")
                // The fallback to "" applies only if the nickname itself is null.
                UserRepository.updateRemarkName(userInfo.uid, remark ?: "", { resCode, resMsg ->
                    if (resCode == 0) {
                        Sly.postMessage(UserInfoUpdateEvent(userInfo.uid))
                        ToastUtil.showRes(R.string.successfu_operation)
                    } else {
                        ToastUtil.showText(resMsg)
                    }
                    // Toasts show even if the dialog has detached, but the loading indicator and
                    // dismiss need the fragment to be attached.
                    if (isAdded) {
                        DialogHelper.hideLoading(context)
                        dismissAllowingStateLoss()
                    }
                })

            }
        })
    }

    override fun getTagName() = TAG

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Hides the loading indicator if the dialog is destroyed while an update is still pending.
        DialogHelper.hideLoading(context)
        super.onDestroy()
    }
}
