// Stand-in for the JVerification one-key login SDK (cn.jiguang.verifysdk): result of init.
package cn.jiguang.verifysdk.api

fun interface RequestCallback<T> {
    fun onResult(code: Int, msg: T)
}
