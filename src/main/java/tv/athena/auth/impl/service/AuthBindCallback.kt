/*
 * Receives a bind's outcome: success, failure with its cause, or a kick-out.
 */
package tv.athena.auth.impl.service

interface AuthBindCallback {
    fun onBindSuccess(bindResponse: AuthBindResponse)

    fun onBindFail(failResult: AuthServiceFailResult, exception: Exception?)

    fun onKickOut(userId: Long, resultCode: Int, description: String)
}
