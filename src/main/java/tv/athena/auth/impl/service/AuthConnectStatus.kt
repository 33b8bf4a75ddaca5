package tv.athena.auth.impl.service

/**
 * Connection states of the service channel as the auth package reports them.
 */
enum class AuthConnectStatus {
    INIT, CONNECT_TIMEOUT, CONNECTED, CLOSED, CLOSE, BINDED, UNKNOWN
}
