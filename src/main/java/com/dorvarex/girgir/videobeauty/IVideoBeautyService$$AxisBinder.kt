/*
 * Gives Axis the VideoBeautyServiceImpl object, so every build returns that one singleton.
 */
package com.dorvarex.girgir.videobeauty

import com.dorvarex.girgir.videobeauty.impl.VideoBeautyServiceImpl

import tv.athena.core.axis.AxisProvider

class `IVideoBeautyService$$AxisBinder`: AxisProvider<IVideoBeautyService> {
    override fun buildAxisPoint(c: Class<IVideoBeautyService>): IVideoBeautyService {
        return VideoBeautyServiceImpl
    }
}
