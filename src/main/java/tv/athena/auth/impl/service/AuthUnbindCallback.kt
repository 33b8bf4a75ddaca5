/*
 * Receives the result of an unbind: success details or a wrapped failure.
 */
package tv.athena.auth.impl.service

interface AuthUnbindCallback {

    fun onBindSuccess(context: String, resultCode: Int, descption: String)

    fun onBindFail(failResult: AuthServiceFailResult, exception: Exception?)
}
