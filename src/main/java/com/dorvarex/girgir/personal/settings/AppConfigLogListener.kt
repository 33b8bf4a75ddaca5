/*
 * Logs the current IM_COUNTRY_MAP app config value on click, using the shake settings fragment's
 * TAG so the entry appears beside that screen's logs.
 */
package com.dorvarex.girgir.personal.settings

import android.view.View
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import tv.athena.klog.api.KLog

object AppConfigLogListener : View.OnClickListener {
    override fun onClick(v: View?) {
        val config = AppConfigV2.get(AppConfigKey.IM_COUNTRY_MAP)
        KLog.info(ShakeSettingFragment.TAG, "AppConfig = ${config}")
    }

}
