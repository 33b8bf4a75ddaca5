package com.dorvarex.girgir.video.videochat.i

import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo

/** A tap on a product of the 1v1 pay list. */
interface IVCPayListCallback {
    fun click1v1PayItem(info: ProductInfo)
}
