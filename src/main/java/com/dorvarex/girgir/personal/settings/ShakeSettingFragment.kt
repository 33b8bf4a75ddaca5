/*
 * A dialog fragment that wires each button and switch in its layout to a listener object in
 * onViewCreated. The four switches take their starting state from boolean prefs and report later
 * changes to their listeners. While its view exists it is subscribed to the Sly message bus, so
 * phone-binding results that arrive then show a toast. The subscribe in onViewCreated and the
 * unsubscribe in onDestroyView must stay paired.
 */
package com.dorvarex.girgir.personal.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.login.been.BindPhoneSuccessEvent
import com.dorvarex.girgir.login.been.OneKeyBindEvent
import com.jxenternet.honeylove.R
import kotlinx.coroutines.launch
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.pref.AppPref

/**
 * Developer settings shown on a shake (SettingServiceImpl): log and WebView debug switches,
 * pref toggles, the test topic page, the test chat, the pay-upgrade route, a sample rich text and exit.
 */
class ShakeSettingFragment : DialogFragment() {
    companion object {
        /**
         * SettingServiceImpl uses this both to show the dialog and to find one already showing.
         */
        const val TAG = "ShakeSettingFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.personal_fragment_shake_setting, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Together with unSubscribe in onDestroyView, this limits message delivery to while the
        // view exists; a recreated view subscribes again.
        Sly.subscribe(this)
        view.findViewById<View>(R.id.shake_app_config_log).setOnClickListener(AppConfigLogListener)
        view.findViewById<View>(R.id.shake_web_debug_enable).setOnClickListener(WebDebugEnabledListener)
        view.findViewById<View>(R.id.shake_web_debug_disable).setOnClickListener(DisableWebDebugListener)
        view.findViewById<View>(R.id.shake_webview_preview_on).setOnClickListener(WebViewPreviewOnListener)
        view.findViewById<View>(R.id.shake_webview_preview_off).setOnClickListener(WebViewPreviewOffListener)
        view.findViewById<View>(R.id.shake_topic_web).setOnClickListener(TopicWebListener)
        // This is the only listener built per view and given this fragment; the others are shared
        // objects.
        view.findViewById<View>(R.id.record_toggle).setOnClickListener(RecordToggleListener(this))
        view.findViewById<View>(R.id.shake_im_chat).setOnClickListener(ImChatJumpListener)
        view.findViewById<View>(R.id.shake_pay_upgrade).setOnClickListener(PayUpgradeListener)
        view.findViewById<View>(R.id.shake_text_rich_text).setOnClickListener(TextRichTextListener)
        // Runs in the fragment's lifecycle scope, so the coroutine is cancelled if the fragment is
        // destroyed first.
        view.findViewById<View>(R.id.shake_exit_app).setOnClickListener { lifecycleScope.launch { exitApp() } }
        // Each pref key only sets the switch's initial state; any saving of a change is up to its
        // listener.
        bindSwitch(view, R.id.shake_leak_canary, "LEAK_CANARY_SWITCH", LeakCanarySwitchListener)
        bindSwitch(view, R.id.shake_show_pm_pkg_ui, "SHAKE_SETTING_SHOW_PM_PKG_UI", ShowPmPkgUiSwitchListener)
        bindSwitch(view, R.id.shake_third_part_cancel, "THIRD_PART_CANCEL_SWITCH", ThirdPartCancelSwitchListener)
        bindSwitch(view, R.id.shake_third_part_login_bind, "THIRD_PART_LOGIN_BIND_SWITCH", ThirdPartLoginBindSwitchListener)
    }

    private fun bindSwitch(view: View, id: Int, key: String, listener: CompoundButton.OnCheckedChangeListener) {
        view.findViewById<Switch>(id).apply {
            // The checked state is set before the listener is attached, so restoring it fires no
            // change callback.
            isChecked = AppPref.instance().getBoolean(key)
            setOnCheckedChangeListener(listener)
        }
    }

    override fun onDestroyView() {
        Sly.unSubscribe(this)
        super.onDestroyView()
    }

    @MessageBinding
    fun onBindPhoneSuccessEvent(event: BindPhoneSuccessEvent) {
        // Events come only while subscribed, that is while the view exists, so the fragment is
        // attached when getString runs.
        ToastUtil.show(getString(R.string.shake_bind_phone_success))
    }

    @MessageBinding
    fun onOneKeyBindEvent(event: OneKeyBindEvent) {
        // The event's success flag chooses between the success text and the failure text.
        ToastUtil.show(getString(if (event.success) R.string.shake_bind_phone_success else R.string.shake_bind_phone_fail))
    }
}
