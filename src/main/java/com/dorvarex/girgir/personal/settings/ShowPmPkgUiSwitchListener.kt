/*
 * Saves the switch state as SHAKE_SETTING_SHOW_PM_PKG_UI in app preferences; nothing is stored if
 * AppPref.instance() is null.
 */
package com.dorvarex.girgir.personal.settings

import android.widget.CompoundButton
import tv.athena.util.pref.AppPref

object ShowPmPkgUiSwitchListener: CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        AppPref.instance()?.putBoolean("SHAKE_SETTING_SHOW_PM_PKG_UI", isChecked)
    }
}
