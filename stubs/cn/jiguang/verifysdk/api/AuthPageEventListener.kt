// Stand-in for the JVerification one-key login SDK (cn.jiguang.verifysdk): events of the auth page (8: login button
// pressed, 6/7: privacy box checked/unchecked).
package cn.jiguang.verifysdk.api

abstract class AuthPageEventListener {
    abstract fun onEvent(cmd: Int, msg: String)
}
