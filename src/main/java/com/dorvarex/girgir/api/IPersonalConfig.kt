package com.dorvarex.girgir.api

/**
 * Per-build look of the "me" tab.
 */
interface IPersonalConfig {
    val titleInfo: TitleInfo

    /** The tab's title text and its colour (a colour value, not a resource id). */
    class TitleInfo(val title: String, val textColor: Int)
}
