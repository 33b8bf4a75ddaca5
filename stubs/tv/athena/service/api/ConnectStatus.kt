// Stand-in for the tv.athena service SDK API: the channel states; the codes 0..BINDED are the channel's
// status codes in declaration order.
package tv.athena.service.api

enum class ConnectStatus(val status: Int) {
    INIT(0),
    CONNECTING(1),
    CONNECT_TIMEOUT(2),
    CONNECTED(3),
    CLOSED(4),
    CLOSE(5),
    BINDED(6),
    UNKNOWN(-1)
}

/** A numeric broadcast group: group type and group id. */
data class BroadcastGroup(val type: Long, val id: Long)
