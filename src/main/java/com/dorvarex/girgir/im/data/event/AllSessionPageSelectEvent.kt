package com.dorvarex.girgir.im.data.event

import com.dorvarex.girgir.framework.util.DontProguardClass

import tv.athena.core.sly.SlyMessage

/**
 * - 描 述 : 全部会话页面被选中
 */
@DontProguardClass
class AllSessionPageSelectEvent : SlyMessage
