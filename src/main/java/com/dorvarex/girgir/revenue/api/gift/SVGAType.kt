package com.dorvarex.girgir.revenue.api.gift

/** Kinds of queued SVGA animations. */
enum class SVGAType { VIP_ENTRANCE }
