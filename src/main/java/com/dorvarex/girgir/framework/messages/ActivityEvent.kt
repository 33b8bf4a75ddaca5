package com.dorvarex.girgir.framework.messages

import android.app.Activity

/** Lifecycle step of an activity, posted by the application's activity callbacks. */
enum class ActivityStatus { OnCreate, OnResume, OnPause, OnDestroy }

class ActivityEvent(val activity: Activity, val status: ActivityStatus)
