package com.dorvarex.girgir.blinddate

/**
 * Posted (Sly) when the 1v1 cost type changes: [preCostType] -> [costType] (2 = per minute),
 * with the free seconds and the jewel charge of the free call ([costValue]) from the unicast.
 */
data class CostTypeChangeEvent(
    val playType: Int,
    val preCostType: Int,
    val costType: Int,
    val freeTime: Int,
    val costValue: Int
) {
    val type: Int get() = costType
    val currentType: Int get() = costType
    val curCostType: Int get() = costType
    val previousType: Int get() = preCostType
    val freeCallInfo: Int get() = costValue

    /** The call session (room sid) the change belongs to, set by the sender. */
    var sessionId: Long = 0L
}
