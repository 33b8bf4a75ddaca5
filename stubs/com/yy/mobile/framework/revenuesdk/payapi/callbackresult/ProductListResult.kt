// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the products of a product-list query.
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult

import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo

data class ProductListResult(val productInfoList: List<ProductInfo> = emptyList())
