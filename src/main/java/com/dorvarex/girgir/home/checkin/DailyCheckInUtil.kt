package com.dorvarex.girgir.home.checkin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.ToastUtil
import com.jxenternet.honeylove.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tv.athena.auth.api.AuthHelper
import tv.athena.util.pref.CommonPref

/**
 * The home tab's daily check-in of male users: the check-in entry shows until the user has checked
 * in today. The day of the last check-in is kept per uid in the prefs.
 */
object DailyCheckInUtil {
    private const val KEY_CHECK_IN_DAY = "daily_check_in_day_"

    private val checkInVisible = MutableLiveData(false)
    private var enabled = false

    fun getCheckInVisible(): LiveData<Boolean> = checkInVisible

    /** Called with the user info of a male user: from now on the entry follows today's check-in. */
    fun handleDailyCheckIn() {
        enabled = true
        refresh()
    }

    /** The day may have changed while the app was away. */
    fun onHomeResume(activity: BaseActivity) {
        if (enabled) refresh()
    }

    fun onCheckInClick(activity: BaseActivity) {
        CommonPref.instance().putString(key(), today())
        refresh()
        ToastUtil.show(R.string.home_check_in_success)
    }

    private fun key() = KEY_CHECK_IN_DAY + AuthHelper.getUid()

    private fun today() = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    private fun refresh() {
        checkInVisible.value = enabled && CommonPref.instance().getString(key()) != today()
    }
}
