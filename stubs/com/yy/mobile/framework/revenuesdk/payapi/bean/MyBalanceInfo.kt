// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the user's balances with their frozen flags.
package com.yy.mobile.framework.revenuesdk.payapi.bean

data class MyBalanceInfo(val accountList: List<Account> = emptyList()) {
    /** accountFrozen is 1 when the account is frozen. */
    data class Account(val currencyType: Int, val amount: Long = 0, val freezed: Long = 0, val accountFrozen: Int = 0)
}
