/*
 * Wraps one visitor as a list entry of view type 0.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.girgir.proto.nano.GirgirUser

class VisitorItem(
    var data: GirgirUser.UserVisitor?,
) : MultiItemEntity {

    override val itemType: Int
        get() = 0
}
