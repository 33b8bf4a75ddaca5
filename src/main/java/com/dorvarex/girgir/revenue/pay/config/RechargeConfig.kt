package com.dorvarex.girgir.revenue.pay.config

/** App config RECHARGE_CONFIG: the amount a quick charge pays. */
class RechargeConfig(val defaultChargeAmount1: Int? = null)
