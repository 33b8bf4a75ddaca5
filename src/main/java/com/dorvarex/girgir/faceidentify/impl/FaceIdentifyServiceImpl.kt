package com.dorvarex.girgir.faceidentify.impl

import com.dorvarex.girgir.faceidentify.api.IFaceIdentifyService
import tv.athena.klog.api.KLog

/**
 * Face verification runs in its own page (FaceIdentifyViewModel); the service only starts with the app.
 */
class FaceIdentifyServiceImpl : IFaceIdentifyService {
    override fun init() {
        KLog.i("FaceIdentifyServiceImpl", "init")
    }
}
