package com.dorvarex.girgir.orderreview

import android.app.Activity

/** Order-review punishments: init checks for pending notices, showNoticeDialog shows one. */
interface IOrderPunish {
    fun init()

    fun showNoticeDialog(content: String, activity: Activity)
}
