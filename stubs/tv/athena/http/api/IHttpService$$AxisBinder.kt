// Stand-in for the tv.athena HTTP SDK: Axis binder building its service.
package tv.athena.http.api

import tv.athena.core.axis.AxisProvider
import tv.athena.http.HttpServiceImpl

class `IHttpService$$AxisBinder` : AxisProvider<IHttpService> {
    override fun buildAxisPoint(c: Class<IHttpService>): IHttpService = HttpServiceImpl
}
