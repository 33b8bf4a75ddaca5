package com.dorvarex.girgir.home.dynamic.publish

/** One photo wall cell: the ADD button (no url) or a photo. */
data class PhotoWallBeen(val type: PhotoItemType, val url: String?)
