package com.dorvarex.girgir.hiido.api

/** Return-code statistics: the result [code] ("1000" = success) of a call to [uri], and its time. */
interface IReportCode {
    fun report(uri: String, code: String)

    fun reportReturnCode(uri: String, code: String, timeCostMs: Long)
}
