/*
 * Builds and shows the privacy-agreement dialog and keeps whether the user agreed, in memory and
 * in preferences. On construction, setupViews loads either the first-time or repeat wording, makes
 * the policy title a link, wires the two buttons and sizes the window. Accepting marks agreement
 * in the statistics SDK, refreshes the hdid and posts PrivacyAgreedEvent, then asks for
 * phone-state permission. Every outcome of that request, including an exception, ends by calling
 * the listener with true and dismissing. dismiss then runs the listener set through
 * setDismissListener, so a dialog manager learns of either button.
 */
package com.dorvarex.girgir.login.privacy.dialog

import android.Manifest
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.platform.IDialog
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.dorvarex.girgir.framework.util.PermissionState
import com.dorvarex.girgir.framework.util.PrefsUtil
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.login.IPrivacyService
import com.dorvarex.girgir.login.been.PrivacyAgreedEvent
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.url.api.IUrlProviderService
import com.dorvarex.girgir.webview.api.IWebViewService
import com.jxenternet.honeylove.R
import com.yy.hiidostatis.api.HiidoSDK
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tv.athena.auth.api.AuthModel
import tv.athena.core.axis.Axis
import tv.athena.core.sly.SlyApi
import tv.athena.klog.api.KLog
import tv.athena.util.common.SizeUtils

/**
 * 隐私政策对话框
 *
 * @param context 上下文
 * @param isFirstDialog 是否是第一个 Dialog，默认为 true
 *
 */
class PrivacyDialog(context: Context, private var isFirstDialog: Boolean = true) : BaseDialog(context, R.style.fullDialog), IDialog {
    companion object {
        private const val TAG = "PrivacyDialog"

        // 当前用户是否同意隐私协议
        private const val IS_AGREE_PRIVACY_AGREEMENT = "is_agree_privacy_agreement"
        /**
         * Null until the flag is first read or written, so preferences are read at most once per
         * process unless the setter runs.
         */
        private var cachedIsAgreePrivacy: Boolean? = null

        /**
         * The setter updates cache and preferences together; the getter falls back to a stored
         * value defaulting to false when nothing was saved.
         */
        var isAgreePrivacy: Boolean
            set(value) {
                cachedIsAgreePrivacy = value
                PrefsUtil.getInstance().putBoolean(IS_AGREE_PRIVACY_AGREEMENT, value)
            }
            get() {
                if (cachedIsAgreePrivacy != null) {
                    return cachedIsAgreePrivacy!!
                }
                cachedIsAgreePrivacy = PrefsUtil.getInstance().getBoolean(IS_AGREE_PRIVACY_AGREEMENT, false)
                return cachedIsAgreePrivacy ?: false
            }
    }


    private var mDismissListener: (() -> Unit)? = null
    var dialogListener: IPrivacyService.IDialogClickListener? = null

    /**
     * Runs after the constructor properties, so isFirstDialog is already set when the layout and
     * wording are chosen.
     */
    init {
        setupViews()
    }

    private fun setupViews() {
        val view = LayoutInflater.from(context).inflate(R.layout.privacy_dialog_layout, null)
        setContentView(view)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        var content = context.getString(R.string.privacy_file_content, "蜜蜜爱", "蜜蜜爱", "蜜蜜爱")
        // A repeat dialog swaps both the title and the body text, and it also gets a wrap-content
        // height below.
        if (!isFirstDialog) {
            tvTitle.setText(R.string.privacy_dialog_title)
            content = context.getString(R.string.privacy_file_content_twice, "蜜蜜爱", "蜜蜜爱")
        }
        val sysHtml = SpannableStringBuilder(content)
        val sysClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens the privacy policy URL from the URL provider in the web view service,
                // using the attached activity.
                Axis.getService(IWebViewService::class.java)?.open(getAttachActivity(), Axis.getService(IUrlProviderService::class.java)?.getPrivacyPolicyUrl()!!)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = context.resources.getColor(R.color.color_136CF9)
            }

        }
        // The link is found by searching for the policy title inside the formatted text.
        val sysIndex = content.indexOf("蜜蜜爱APP用户隐私协议")
        // 12 为协议标题的长度
        val sysIndexLength = sysIndex + 12
        // The span is set only when the title is found after the first character and text follows
        // it; for example, an index of 40 links characters 40 to 52. Otherwise the plain text is
        // shown without a link.
        if (content.length > sysIndexLength && sysIndex > 0) {
            sysHtml.setSpan(sysClick, sysIndex, sysIndexLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvContent.text = sysHtml
        } else {
            tvContent.text = content
        }
        AccountStateHelper.enableLinkClick(tvContent)

        // Declining reports false to the listener and dismisses at once, with no permission
        // request.
        findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dialogListener?.onClick(false)
            dismiss()
        }

        findViewById<View>(R.id.tv_sure).setOnClickListener {
            // These steps run before the permission request, so agreement is recorded whatever the
            // user answers.
            AuthModel.setPlatform("your_app_id")
            HiidoSDK.instance().setUserAgreed(true)
            Axis.getService(IHiido::class.java)?.updateHdid(ResUtil.getAppContext()!!) {
                // 更新 Hdid 后，通知相关组件
                SlyApi.apply(PrivacyAgreedEvent())
            }

            try {
                // Only the granted branch sets phoneStateGranted; both branches otherwise start
                // the SDK, send the channel report and close the dialog on the main dispatcher.
                val callback = object : BaseActivity.PermissionCallback {
                    override fun hasPermission() {
                        KLog.i(TAG, "requestEachCombined granted true")
                        HiidoSDK.instance().appRun()
                        PermissionState.phoneStateGranted = true
                        Axis.getService(IUserService::class.java)?.sendChannelReportInfo()
                        GlobalScope.launch(Dispatchers.Main) {
                            dialogListener?.onClick(true)
                            dismiss()
                        }
                    }

                    override fun noPermission() {
                        KLog.i(TAG, "requestEachCombined granted false")
                        HiidoSDK.instance().appRun()
                        Axis.getService(IUserService::class.java)?.sendChannelReportInfo()
                        GlobalScope.launch(Dispatchers.Main) {
                            dialogListener?.onClick(true)
                            dismiss()
                        }
                    }

                }
                (getAttachActivity() as BaseActivity).withPermission(callback, Manifest.permission.READ_PHONE_STATE)
            } catch (e: Exception) {
                KLog.i(TAG, "requestEachCombined error:${e.stackTraceToString()}")
                HiidoSDK.instance().appRun()
                Axis.getService(IUserService::class.java)?.sendChannelReportInfo()
                GlobalScope.launch(Dispatchers.Main) {
                    dialogListener?.onClick(true)
                    dismiss()
                }
            }

        }

        // With both off, back presses and outside taps cannot close the dialog; only the two
        // buttons do.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val window = window!!
        val params: WindowManager.LayoutParams = window.getAttributes()
        // The width is always 280dp; the first dialog gets a fixed 400dp height.
        params.width = SizeUtils.dp2px(280f)
        if (isFirstDialog) {
            params.height = SizeUtils.dp2px(400f)
        } else {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        params.gravity = Gravity.CENTER
        window.setAttributes(params)
        KLog.i(TAG, "Privacy hdid ${Axis.getService(IHiido::class.java)?.getHdid()}")
    }

    /**
     * Ignores the activity and always reports that it was shown.
     */
    override fun showByManager(act: FragmentActivity): Boolean {
        show()
        return true
    }

    override fun showByManager(fragment: Fragment) {
        show()
    }

    override fun setDismissListener(listener: () -> Unit) {
        mDismissListener = listener
    }

    /**
     * The listener runs after the window is dismissed, on every dismissal path.
     */
    override fun dismiss() {
        super.dismiss()
        mDismissListener?.invoke()
    }

    override fun canReplace(): Boolean {
        return true
    }
}
