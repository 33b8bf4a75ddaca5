// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): a gift on sale (price in diamonds), with its
// description and the extra attributes in desc (e.g. "svga", "staticIcon").
package com.yy.mobile.framework.revenuesdk.gift.bean

import org.json.JSONObject

data class GiftInfo(val propsId: Int, val name: String, val price: Long, val type: Int = 0, val iconUrl: String? = null,
                    val description: String = "", val desc: JSONObject = JSONObject())
