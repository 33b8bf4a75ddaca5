/*
 * Supplies the Axis service locator with a new FaceIdentifyServiceImpl each time it asks for
 * IFaceIdentifyService.
 */
package com.dorvarex.girgir.faceidentify.api

import com.dorvarex.girgir.faceidentify.impl.FaceIdentifyServiceImpl

import tv.athena.core.axis.AxisProvider

class `IFaceIdentifyService$$AxisBinder`: AxisProvider<IFaceIdentifyService> {
    override fun buildAxisPoint(c: Class<IFaceIdentifyService>): IFaceIdentifyService {
        return FaceIdentifyServiceImpl()
    }
}
