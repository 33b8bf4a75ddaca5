package com.dorvarex.girgir.faceidentify.impl

import android.app.Activity
import com.dorvarex.girgir.faceidentify.api.IFaceIdentifyService
import tv.athena.klog.api.KLog

/**
 * Face verification runs in its own page (FaceIdentifyViewModel); the service only starts with the app.
 */
class FaceIdentifyServiceImpl : IFaceIdentifyService {
    override fun init() {
        KLog.i("FaceIdentifyServiceImpl", "init")
    }

    override fun toFaceIdentifyPage(activity: Activity?, from: IFaceIdentifyService.From) {
        // The verification page that hosts FaceIdentifyViewModel's fragments is not part of this project yet.
        KLog.i("FaceIdentifyServiceImpl", "toFaceIdentifyPage from=$from, no verification page")
    }
}
