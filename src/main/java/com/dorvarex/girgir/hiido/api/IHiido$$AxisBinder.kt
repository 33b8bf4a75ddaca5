/*
 * Axis provider for IHiido; each buildAxisPoint call creates a new HiidoImpl.
 */
package com.dorvarex.girgir.hiido.api

import com.dorvarex.girgir.hiido.impl.HiidoImpl

import tv.athena.core.axis.AxisProvider

class `IHiido$$AxisBinder`: AxisProvider<IHiido> {
    override fun buildAxisPoint(c: Class<IHiido>): IHiido {
        return HiidoImpl()
    }
}
