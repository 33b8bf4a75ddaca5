// Stand-in for the tv.athena live SDK: the business mode a set of room components is made for.
package tv.athena.live.base

enum class LiveRoomBzMode { NORMAL }
