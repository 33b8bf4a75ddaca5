/*
 * Item type codes that the three session-list binders return as itemType.
 */
package com.dorvarex.girgir.im.ui.session.holder

/**
 * 消息类型定义
 */
const val BANNER = 6
const val UN_RESPONSE_NOTICE_OFFICIAL = 4
const val VISIT_RECORD_NOTICE = 0
