// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the parameters of an account query.
package com.yy.mobile.framework.revenuesdk.gift.requestparam

class GetUserAccountParam(val uid: Long)
