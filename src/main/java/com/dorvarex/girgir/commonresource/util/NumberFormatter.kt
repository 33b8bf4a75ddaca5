package com.dorvarex.girgir.commonresource.util

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Number texts: large counts as "1.2万" / "3.4亿", amounts and incomes with at most two decimals.
 */
object NumberFormatter {

    fun format(value: Long): String = when {
        value >= 100_000_000L -> trim(value / 100_000_000.0) + "亿"
        value >= 10_000L -> trim(value / 10_000.0) + "万"
        else -> value.toString()
    }

    fun format(value: Int): String = format(value.toLong())

    fun format(value: Double): String = if (value >= 10_000) format(value.toLong()) else trim(value)

    fun format(value: Float): String = format(value.toString().toDouble())

    fun formatNumber(value: Long): String = format(value)

    fun formatNumber(value: Int): String = format(value.toLong())

    fun formatNumber(value: Double): String = format(value)

    fun formatAmount(amount: Long): String = amount.toString()

    fun formatIncome(income: Float): String = trim(income.toString().toDouble())

    /** Whether the amount reaches the limit (a limit of 0 or less means none). */
    fun isOverLimit(amount: Long, limit: Long): Boolean = limit > 0 && amount >= limit

    private fun trim(value: Double): String =
        BigDecimal.valueOf(value).setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString()
}
