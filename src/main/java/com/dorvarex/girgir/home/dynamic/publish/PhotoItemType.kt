package com.dorvarex.girgir.home.dynamic.publish

/** Cell kinds of the photo wall; the ordinal is the adapter's view type. */
enum class PhotoItemType {
    ADD,
    PHOTO
}
