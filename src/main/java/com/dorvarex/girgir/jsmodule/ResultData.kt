package com.dorvarex.girgir.jsmodule

/**
 * The result a JS module hands back to the page: a code (0 = success) and a message.
 */
internal data class ResultData(var code: Int, var msg: String = "")
