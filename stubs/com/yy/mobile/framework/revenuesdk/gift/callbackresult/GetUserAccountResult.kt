// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the user's balances, one per currency.
package com.yy.mobile.framework.revenuesdk.gift.callbackresult

data class GetUserAccountResult(val accountList: List<Account> = emptyList()) {
    data class Account(val currencyType: Int, val amount: Long = 0, val freezed: Long = 0)
}
