/*
 * Stores the switch state under LEAK_CANARY_SWITCH in app preferences; if AppPref.instance()
 * returns null, the change is not stored.
 */
package com.dorvarex.girgir.personal.settings

import android.widget.CompoundButton
import tv.athena.util.pref.AppPref

object LeakCanarySwitchListener : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        AppPref.instance()?.let {
            it.putBoolean("LEAK_CANARY_SWITCH", isChecked)
        }

    }
}
