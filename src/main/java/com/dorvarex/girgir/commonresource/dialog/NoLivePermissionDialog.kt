/*
 * Shows a dialog explaining why a live broadcast cannot start, with its texts picked from a JSON
 * payload handed in through setData. The caller sets the listeners and calls setData before the
 * view is created, because onViewCreated reads dataJson once to fill the title, content, confirm
 * label and, for code 100, a duration progress bar. With no payload a fixed set of level-up texts
 * is shown. With a parsed payload a when on its code picks the texts. Close and confirm clicks
 * report to their listeners and dismiss, and every dismissal calls the callback given to setData
 * with true.
 */
package com.dorvarex.girgir.commonresource.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.dorvarex.girgir.framework.crash.CrashGuard
import com.dorvarex.girgir.framework.util.DontProguardClass
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.jxenternet.honeylove.R
import tv.athena.core.axis.Axis

class NoLivePermissionDialog : BaseDialog() {

    /**
     * Called from the close icon just before the dialog dismisses itself; may stay null, in which
     * case the icon only dismisses.
     */
    var closeListener:OnCloseListner ?= null
    /**
     * Receives the parsed payload's code when confirm is tapped; it is only wired to the button
     * when dataJson parses to a non-null object.
     */
    var confirmListener: OnConfirmListner? = null
    /**
     * Raw payload read once in onViewCreated; null or empty selects the default level-up texts,
     * and only setData can change it from outside.
     */
    var dataJson: String? = ""
        private set
    /**
     * Stored by setData and invoked with true from onDismiss, so it fires once per dismissal
     * whichever button caused it.
     */
    private var dismissCallback : ((isDismiss : Boolean) -> Unit)?=null
    fun interface OnCloseListner {
        fun onCloseClick()
    }
    fun interface OnConfirmListner {
        fun onConfirmClick(resultCode: Int)
    }

    /**
     * Shape the payload JSON is parsed into; code selects the branch in onViewCreated, and title
     * and content are shown only for codes the when does not list.
     */
    @DontProguardClass
    class LivePermissionDuration(
        var code: Int, //错码
        var liveDuration: Long = 0, //已直播时长
        var liveDurationThreshold: Long = 0,  //直播时长阈值
        var liveDurationCheckStartTime: Long = 0, //校验开始时间
        var title: String = "",
        var content: String = ""
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * STYLE_NO_TITLE drops the system title bar, since the layout carries its own tv_title.
         */
        setStyle(STYLE_NO_TITLE, R.style.BaseDialog)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.star_no_live_permission_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The whole setup is handed to CrashGuard.safeRun together with a second block that
        // dismisses the dialog.
        CrashGuard.safeRun({
            requireView().findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
                closeListener?.onCloseClick()
                dismiss()
            }
            // isEmpty is true for null as well as a zero-length string, so a dialog shown without
            // setData lands in this branch.
            if (TextUtils.isEmpty(dataJson)) {
                requireView().findViewById<TextView>(R.id.tv_title)?.setText(R.string.level_up_dialog_title)
                requireView().findViewById<TextView>(R.id.tv_content)?.setText(R.string.level_up_dialog_content)
                requireView().findViewById<TextView>(R.id.tv_confirm)?.setText(R.string.level_up_dialog_button)
                requireView().findViewById<TextView>(R.id.tv_confirm)?.setOnClickListener {
                    dismiss()
                }
            } else {
                val data = JsonUtils.fromJson(dataJson,LivePermissionDuration ::class.java)
                // When parsing yields null, only the close icon gets a listener and the layout's
                // own texts stay as inflated.
                if(null != data) {
                    when (data.code) {
                        222 -> { //可用余额不足
                            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.tv_content).setText(R.string.br_no_live_permission_dialog_balance_not_enough)
                            requireView().findViewById<TextView>(R.id.tv_confirm).setText(R.string.no_live_permission_dialog_btn_join)
                            Axis.getService(IHiido::class.java)?.sendEvent("30501","0002")
                        }
                        223 -> {
                            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.tv_content).setText(R.string.video_not_allow_err2)
                            requireView().findViewById<TextView>(R.id.tv_confirm).setText(R.string.no_live_permission_dialog_btn_join)
                        }
                        104 -> { //非法年龄，提示用户设置合法年龄
                            requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.label_age_illegal)
                            requireView().findViewById<TextView>(R.id.tv_content).setText(R.string.label_age_illegal_message)
                            requireView().findViewById<TextView>(R.id.tv_confirm).setText(R.string.go_set_age)
                        }
                        // Both durations are divided by 60 with Long integer division for the
                        // texts, e.g. threshold 3600 and duration 1830 show 60 and 30, while the
                        // progress bar below takes the raw values.
                        100 -> { //直播时长不足
                            requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.live_permission_dialog_title_1)
                            requireView().findViewById<TextView>(R.id.tv_content).text = getString(R.string.live_permission_dialog_content_1,
                                (data.liveDurationThreshold/60).toString())
                            requireView().findViewById<TextView>(R.id.tv_progress).text = getString(R.string.live_permission_dialog_content_2,
                                (data.liveDuration/60).toString())
                            requireView().findViewById<TextView>(R.id.tv_confirm).setText(R.string.go_startlive)
                            // The bar gets the undivided values, so with 3600 and 1830 it fills to
                            // the exact ratio rather than 30 of 60; toInt narrows each Long to
                            // Int.
                            requireView().findViewById<ProgressBar>(R.id.pb_live_time).max =
                                data.liveDurationThreshold.toInt()
                            requireView().findViewById<ProgressBar>(R.id.pb_live_time).progress =
                                data.liveDuration.toInt()
                            requireView().findViewById<ProgressBar>(R.id.pb_live_time).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_progress).visibility = View.VISIBLE
                        }
                        106 -> { //权限不足
                            requireView().findViewById<TextView>(R.id.tv_title)?.setText(R.string.level_up_dialog_title)
                            requireView().findViewById<TextView>(R.id.tv_content)?.setText(R.string.level_up_dialog_content)
                            requireView().findViewById<TextView>(R.id.tv_confirm)?.setText(R.string.level_up_dialog_button)
                            requireView().findViewById<TextView>(R.id.tv_confirm)?.setOnClickListener {
                                dismiss()
                            }
                        }
                        107 -> {
                            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.tv_content).setText(R.string.no_live_permission_dialog_content_2)
                            requireView().findViewById<TextView>(R.id.tv_confirm).setText(R.string.no_live_permission_dialog_btn_join)
                        }
                        108 -> {  //申请权限
                            requireView().findViewById<TextView>(R.id.tv_title)?.setText(R.string.padoru_live_check)
                            requireView().findViewById<TextView>(R.id.tv_content)?.setText(R.string.padoru_live_check_content)
                            requireView().findViewById<TextView>(R.id.tv_confirm)?.setText(R.string.padoru_live_go_check)
                            requireView().findViewById<TextView>(R.id.tv_confirm)?.setOnClickListener {
                                dismiss()
                            }
                        }
                        else -> {
                            // Codes not listed above show the payload's own title and content.
                            requireView().findViewById<TextView>(R.id.tv_title)?.setText(data.title)
                            requireView().findViewById<TextView>(R.id.tv_content)?.setText(data.content)
                            requireView().findViewById<TextView>(R.id.tv_confirm)?.setText(R.string.padoru_live_go_check)
                            requireView().findViewById<TextView>(R.id.tv_confirm)?.setOnClickListener {
                                dismiss()
                            }
                        }
                    }

                    // Set after the when, so it replaces the dismiss-only listeners from the 106,
                    // 108 and else branches; for every parsed payload, confirm reports data.code
                    // to confirmListener and then dismisses.
                    requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                        confirmListener?.onConfirmClick(data.code)
                        dismiss()
                    }
                }
            }
        }, {
            dismiss()
        })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every dismissal path, including close and confirm clicks, after the base class
        // has handled the dismissal.
        dismissCallback?.invoke(true)
    }
    override fun getTagName(): String {
        return "NoLivePermissionDialog"
    }

    @SuppressLint("StringFormatInvalid")
    fun setData(dataJson: String, function: ((Boolean) -> Unit)? = null) {
        this.dataJson = dataJson
        dismissCallback = function
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
