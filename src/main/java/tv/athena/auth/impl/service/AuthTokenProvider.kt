package tv.athena.auth.impl.service

/**
 * Supplies the login token the service channel binds with.
 */
interface AuthTokenProvider {
    fun getToken(uid: Long): String
}
