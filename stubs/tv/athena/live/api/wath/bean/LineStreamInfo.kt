// Stand-in for the tv.athena live SDK (watch component): the stream line of a mic seat.
package tv.athena.live.api.wath.bean

class LineStreamInfo(val line: Int = 0, val streamName: String = "")
