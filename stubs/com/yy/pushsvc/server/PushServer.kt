// Stand-in for the YY push server's offline-message endpoint, which the push SDK's offline-message poller
// (FetchOutlineMsgService through CronetUtils) asks for the messages an account missed. It runs in-process:
// CronetUtils hands it each request's URL (a placeholder host) and form parameters instead of sending them.
// Messages are put in for an account with `putOffline` (the server's own call, used by tests and tries); a poll
// from that account takes them all, as the "msgs" JSON array of the answer, with the delay of the next poll.
package com.yy.pushsvc.server

import java.net.URI
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

object PushServer {
    const val OUTLINE_PATH = "/push/outline/getMsgs"
    private const val NEXT_POLL_SEC = 60L

    private val pending = HashMap<Long, MutableList<JSONObject>>()
    private var lastMsgId = 0L

    /** Queues a template message for [uid]: a notification saying [title] and [content] whose tap opens [skiplink]. Returns its msgid. */
    @JvmStatic
    @Synchronized
    fun putOffline(uid: Long, title: String, content: String, skiplink: String = ""): Long {
        val msgId = ++lastMsgId
        pending.getOrPut(uid) { mutableListOf() }.add(
            JSONObject().put("msgid", msgId).put("title", title).put("content", content).put("skiplink", skiplink)
        )
        return msgId
    }

    /** Answers one request: the JSON body, or null when [url] names no endpoint of this server (404). */
    @JvmStatic
    @Synchronized
    fun handle(url: String, params: String): String? {
        if (runCatching { URI(url).path }.getOrNull() != OUTLINE_PATH) return null
        val form = params.split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "utf-8") }
        val uid = form["uid"]?.toLongOrNull()
        if (uid == null || form["deviceId"] == null) return JSONObject().put("code", 1).put("msg", "bad params").toString()
        val msgs = JSONArray(pending.remove(uid).orEmpty())
        val data = JSONObject().put("delaySec", NEXT_POLL_SEC).put("msgs", msgs.toString())
        return JSONObject().put("code", 0).put("data", data).toString()
    }
}
