package com.dorvarex.girgir.setting.api

import android.app.Activity

/**
 * Shake-to-open debug settings: installed on each shown activity, removed when it pauses.
 */
interface ISettingService {
    fun installShakeSetting(activity: Activity)

    fun unInstallShakeSetting(activity: Activity?)
}
