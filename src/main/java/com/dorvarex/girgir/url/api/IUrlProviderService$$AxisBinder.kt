/*
 * Axis provider for IUrlProviderService: each buildAxisPoint call returns a new
 * UrlProviderServiceImpl.
 */
package com.dorvarex.girgir.url.api

import tv.athena.core.axis.AxisProvider

class `IUrlProviderService$$AxisBinder` : AxisProvider<IUrlProviderService> {
    override fun buildAxisPoint(c: Class<IUrlProviderService>): IUrlProviderService = UrlProviderServiceImpl()
}
