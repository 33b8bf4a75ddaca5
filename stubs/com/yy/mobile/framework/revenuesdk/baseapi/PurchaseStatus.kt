// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the steps of a purchase reported to onPayStatus.
package com.yy.mobile.framework.revenuesdk.baseapi

enum class PurchaseStatus {
    ORDER_START, ORDER_SUCCESS, ORDER_FAIL, PAY_START, PAY_SUCCESS, PAY_FAIL
}
