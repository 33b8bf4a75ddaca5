// Stand-in for the tv.athena service SDK API: the failure of a channel call (SDK result code, server
// code, fail type, text, request id). code/message are the SDK code and the text.
package tv.athena.service.api

data class ServiceFailResult(
    val resultCode: Int,
    val subCode: Int,
    val failCode: Int,
    val description: String,
    val requestId: Int
) {
    val code: Int get() = resultCode
    val message: String get() = description

    object FailType {
        const val TYPE_RPC_FAIL = 0
        const val TYPE_PARSE_FAIL = 1
    }
}
