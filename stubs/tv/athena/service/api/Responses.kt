// Stand-in for the tv.athena service SDK API: the answers of a channel call as ServiceImpl hands them on
// (parsed protobuf message, unpacked object, raw bytes) and the bind answer.
package tv.athena.service.api

data class MessageResponse<T>(
    val context: String,
    val resultCode: Int,
    val description: String,
    val serverName: String,
    val funcName: String,
    val message: T,
    val serverHeaders: Map<String, String>
)

data class UnpackResponse<K>(
    val context: String,
    val resultCode: Int,
    val description: String,
    val serverName: String,
    val funcName: String,
    val message: K,
    val serverHeaders: Map<String, String>
)

class DataResponse(
    val context: String,
    val resultCode: Int,
    val description: String,
    val serverName: String,
    val funcName: String,
    val data: ByteArray,
    val protoType: String,
    val traceId: String,
    val serverHeaders: Map<String, String>
)

data class BindResponse(
    val context: String,
    val resultCode: Int,
    val description: String,
    val serverHeaders: Map<String, String>
)
