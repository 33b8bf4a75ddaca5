package com.dorvarex.girgir.revenue.api.charge

/**
 * Failure codes of a payment, as reported to IPayCallback.onFail. -2 is the user's cancel (RevenueAlipayService);
 * a code not listed here (such as -1, a failed payment) maps to null.
 */
enum class PayStatus(val code: Int) {
    USER_CANCELED(-2),
    SEVER_ERROR(1),
    WRONG_ARGS(2),
    SERVICE_DISCONNECTED(3),
    ITEM_ALREADY_OWNED(4),
    SERVICE_UNAVAILABLE(5),
    NOT_SUPPORT(6),
    RECHARGING(7),
    CAN_NOT_USE(8),
    PAY_BANNED(9);

    companion object {
        @JvmStatic
        fun valueOf(code: Int): PayStatus? = values().firstOrNull { it.code == code }
    }
}
