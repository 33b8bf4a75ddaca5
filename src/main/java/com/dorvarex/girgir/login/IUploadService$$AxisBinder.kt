/*
 * Supplies IUploadService by returning a new UploadServiceImpl on each buildAxisPoint call,
 * ignoring the class argument.
 */
package com.dorvarex.girgir.login

import com.dorvarex.girgir.login.impl.UploadServiceImpl

import tv.athena.core.axis.AxisProvider

class `IUploadService$$AxisBinder` : AxisProvider<IUploadService> {
    override fun buildAxisPoint(c: Class<IUploadService>): IUploadService {
        return UploadServiceImpl()
    }
}
