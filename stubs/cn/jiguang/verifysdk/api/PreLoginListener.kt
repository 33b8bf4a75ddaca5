// Stand-in for the JVerification one-key login SDK (cn.jiguang.verifysdk): result of preLogin.
package cn.jiguang.verifysdk.api

fun interface PreLoginListener {
    fun onResult(code: Int, msg: String)
}
