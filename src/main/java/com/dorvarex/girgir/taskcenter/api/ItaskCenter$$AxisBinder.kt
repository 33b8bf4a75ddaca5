/*
 * Axis provider for ItaskCenter: each buildAxisPoint call builds a new TaskCenterImpl.
 */
package com.dorvarex.girgir.taskcenter.api

import com.dorvarex.girgir.taskcenter.impl.TaskCenterImpl

import tv.athena.core.axis.AxisProvider

class `ItaskCenter$$AxisBinder`: AxisProvider<ItaskCenter> {
    override fun buildAxisPoint(c: Class<ItaskCenter>): ItaskCenter {
        return TaskCenterImpl()
    }
}
