// Stand-in for the tv.athena service SDK API: the events ServiceImpl posts on the Sly bus for server
// pushes (unicast, numeric-group and string-group broadcasts) and for channel status changes.
package tv.athena.service.api.event

import tv.athena.service.api.ConnectStatus

/** A push to one user: serverName/funcName name the message, message holds its protobuf bytes. */
class Unicast(val uid: Long, val serverName: String, val funcName: String, val message: ByteArray) {
    override fun toString() = "Unicast(uid=$uid, serverName=$serverName, funcName=$funcName, size=${message.size})"
}

/** Any broadcast push, of a numeric or a string group. */
abstract class ServiceBroadcastEvent(val uid: Long, val data: ByteArray)

/** A push to a numeric broadcast group. */
class Broadcast(uid: Long, val groupId: Long, val eventId: Long, val extra: String, val extra2: String, data: ByteArray) :
    ServiceBroadcastEvent(uid, data) {
    override fun toString() = "Broadcast(uid=$uid, groupId=$groupId, eventId=$eventId, extra=$extra, extra2=$extra2, size=${data.size})"
}

/** A push to a string broadcast group. */
class StrGroupBroadcast(uid: Long, val group: String, val extra: String, val extra2: String, data: ByteArray) :
    ServiceBroadcastEvent(uid, data) {
    override fun toString() = "StrGroupBroadcast(uid=$uid, group=$group, extra=$extra, extra2=$extra2, size=${data.size})"
}

data class ConnectStatusChanged(val status: ConnectStatus)
