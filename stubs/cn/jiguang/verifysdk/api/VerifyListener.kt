// Stand-in for the JVerification one-key login SDK (cn.jiguang.verifysdk): result of loginAuth (content is the token
// on code 6000).
package cn.jiguang.verifysdk.api

fun interface VerifyListener {
    fun onResult(code: Int, content: String?, operator: String?)
}
