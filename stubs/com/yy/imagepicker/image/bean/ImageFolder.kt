// Stand-in for the YY image picker library (com.yy.imagepicker): a folder of images; folders are equal when their
// path and name are.
package com.yy.imagepicker.image.bean

class ImageFolder {
    var name: String? = null
    var path: String? = null
    var cover: ImageItem? = null
    var images: ArrayList<ImageItem> = ArrayList()

    override fun equals(other: Any?): Boolean = other is ImageFolder && other.path == path && other.name == name

    override fun hashCode(): Int = (path?.hashCode() ?: 0) * 31 + (name?.hashCode() ?: 0)
}
