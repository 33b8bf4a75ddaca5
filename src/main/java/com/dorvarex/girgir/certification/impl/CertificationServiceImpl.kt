package com.dorvarex.girgir.certification.impl

import android.app.Activity
import com.dorvarex.girgir.certification.api.ICertificationService
import com.dorvarex.girgir.faceidentify.api.IFaceIdentifyService
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

/**
 * Identity certification is the real-person (face) identification: the certification page is the face identify
 * page, which also grants the live permission a call asks for.
 */
class CertificationServiceImpl : ICertificationService {
    override fun toCertificationPage(activity: Activity?) {
        KLog.i("CertificationServiceImpl", "toCertificationPage $activity")
        Axis.getService(IFaceIdentifyService::class.java)?.toFaceIdentifyPage(activity, IFaceIdentifyService.From.ME)
    }
}
