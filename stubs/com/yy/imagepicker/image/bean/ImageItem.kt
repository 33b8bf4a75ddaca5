// Stand-in for the YY image picker library (com.yy.imagepicker): one picked image or video. Size is in KB.
package com.yy.imagepicker.image.bean

class ImageItem {
    var name: String? = null
    var path: String? = null
    var size: Long = 0
    var width: Int = 0
    var height: Int = 0
    var mimeType: String = ""
    var addTime: Long = 0
    var duration: Long = 0

    override fun equals(other: Any?): Boolean = other is ImageItem && other.path == path

    override fun hashCode(): Int = path?.hashCode() ?: 0
}
