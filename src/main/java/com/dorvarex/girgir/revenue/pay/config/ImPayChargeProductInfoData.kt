package com.dorvarex.girgir.revenue.pay.config

import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo

/** App config IM_PAY_CHARGE_PRODUCT_INFO: the product that unlocks the flipped chat, first and later openings. */
class ImPayChargeProductInfoData(val firstOpen: ProductInfo = ProductInfo(), val nofirstOpen: ProductInfo = ProductInfo())
