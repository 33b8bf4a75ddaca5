package com.dorvarex.girgir.faceidentify.impl

import android.app.Activity
import com.dorvarex.girgir.faceidentify.FaceIdentifyActivity
import com.dorvarex.girgir.faceidentify.IdentifyResultEvent
import com.dorvarex.girgir.faceidentify.api.IFaceIdentifyService
import com.girgir.proto.nano.GirgirUser
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.service.api.event.Unicast

/**
 * Face verification runs in its own page (FaceIdentifyActivity with FaceIdentifyViewModel); from init the
 * service turns the server's review-result push into an [IdentifyResultEvent] for that page.
 */
class FaceIdentifyServiceImpl : IFaceIdentifyService {
    override fun init() {
        KLog.i("FaceIdentifyServiceImpl", "init")
        Sly.subscribe(this)
    }

    override fun toFaceIdentifyPage(activity: Activity?, from: IFaceIdentifyService.From) {
        KLog.i("FaceIdentifyServiceImpl", "toFaceIdentifyPage from=$from")
        activity ?: return
        FaceIdentifyActivity.start(activity, from)
    }

    @MessageBinding
    fun onUnicast(event: Unicast) {
        if (event.serverName == "girgirUser" && event.funcName == "identificationResultUnicast") {
            Sly.postMessage(IdentifyResultEvent(GirgirUser.IdentificationResultUnicast.parseFrom(event.message)))
        }
    }
}
