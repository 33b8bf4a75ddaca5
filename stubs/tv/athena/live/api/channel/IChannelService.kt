// Stand-in for the tv.athena live SDK: the channel (room) service's result of entering a room.
package tv.athena.live.api.channel

interface IChannelService {
    class EnterChannelResult(val sid: Long, val uid: Long)
}
