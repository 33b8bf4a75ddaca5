package com.dorvarex.girgir.certification.api

import android.app.Activity

/**
 * Identity certification.
 */
interface ICertificationService {
    /** Opens the certification page. */
    fun toCertificationPage(activity: Activity?)
}
