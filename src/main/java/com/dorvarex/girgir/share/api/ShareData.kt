/*
 * Serializable share payload; topSid, categaryId and type default to 0, showType to LINK, while
 * text fields must be passed.
 */
package com.dorvarex.girgir.share.api

import java.io.Serializable

class ShareData(
    var shareTitle:String?,
    var imageUrl:String?,
    var shareLink:String?,
    var topSid:Long = 0,
    var categaryId:Int = 0,
    var type:Int = 0,
    var description:String?,
    var schemeUri:String?,
    /**
     * 控制不同类型的样式
     */
    var showType: ShowType = ShowType.LINK
):Serializable {

    object Factory

}
