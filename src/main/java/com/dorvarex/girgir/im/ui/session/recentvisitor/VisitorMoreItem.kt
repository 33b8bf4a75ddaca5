/*
 * Wraps a group of visitors as one list entry of view type 2. RecentVisitorViewModel builds it
 * with at most three visitors.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.girgir.proto.nano.GirgirUser

class VisitorMoreItem(
    var data: List<GirgirUser.UserVisitor>?,
    val showNum: Int,
    private val otherSexNum: Int,
) : MultiItemEntity {

    override val itemType: Int
        get() = 2
}
