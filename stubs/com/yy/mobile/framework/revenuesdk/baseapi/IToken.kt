// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): supplies the sign-in token sent with a request.
package com.yy.mobile.framework.revenuesdk.baseapi

interface IToken {
    fun onUpdateToken(): String?
}
