// Stand-in for the tv.athena live SDK (watch component): a mic seat's live state.
package tv.athena.live.api.wath

enum class LiveStatus {
    NONE,
    LIVING,
    STOP
}
