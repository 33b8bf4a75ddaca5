// Stand-in for the JVerification one-key login SDK (cn.jiguang.verifysdk): click on a custom view of the auth page.
package cn.jiguang.verifysdk.api

import android.content.Context
import android.view.View

fun interface JVerifyUIClickCallback {
    fun onClicked(context: Context, view: View)
}
