package com.dorvarex.girgir.mediaservice.api

import com.dorvarex.girgir.mediaservice.impl.MediaServiceImpl

import tv.athena.core.axis.AxisProvider

class `IMediaService$$AxisBinder`: AxisProvider<IMediaService> {
    override fun buildAxisPoint(c: Class<IMediaService>): IMediaService {
        return MediaServiceImpl()
    }
}
