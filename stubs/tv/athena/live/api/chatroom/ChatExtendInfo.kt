// Stand-in for the tv.athena live SDK (chat room component): what the chat input is opened for (a reply
// to a user, or a preset text).
package tv.athena.live.api.chatroom

class ChatExtendInfo(val targetUid: Long = 0L, val text: String = "")
