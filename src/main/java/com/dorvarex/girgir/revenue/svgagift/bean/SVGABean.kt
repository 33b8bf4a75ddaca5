package com.dorvarex.girgir.revenue.svgagift.bean

import com.dorvarex.girgir.revenue.api.gift.SVGAType

/** One animation waiting in the SVGAManager queue: its type picks the view that plays [data]. */
class SVGABean(val type: SVGAType, val data: Any)
