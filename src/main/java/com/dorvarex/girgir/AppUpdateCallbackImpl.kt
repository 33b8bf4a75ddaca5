package com.dorvarex.girgir

import com.dorvarex.girgir.update.api.IUpdateCallBack

/** The app's update callback, set in UpdateConfig by GirGirApplication.initAppUpdate. */
class AppUpdateCallbackImpl : IUpdateCallBack
