/*
 * Axis provider for IRichTextService: each buildAxisPoint call creates and returns a new
 * RichTextServiceImpl.
 */
package com.dorvarex.girgir.richtext.api

import com.dorvarex.girgir.richtext.RichTextServiceImpl

import tv.athena.core.axis.AxisProvider

class `IRichTextService$$AxisBinder`: AxisProvider<IRichTextService> {
    override fun buildAxisPoint(c: Class<IRichTextService>): IRichTextService {
        return RichTextServiceImpl()
    }
}
