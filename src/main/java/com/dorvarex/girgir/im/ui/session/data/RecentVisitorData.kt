/*
 * A list item holding an unread count and a list of users, with item type 0. Two of these have the
 * same contents when their toString texts match, and that text is built from unreadNum and each
 * UserInfo's own toString. Other types use DifferData's default.
 */
package com.dorvarex.girgir.im.ui.session.data

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.util.DontProguardClass
import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData

@DontProguardClass
data class RecentVisitorData(var unreadNum: Int, var data: List<GirgirUser.UserInfo>) : DifferData {

    override fun areContentsTheSame(data: DifferData): Boolean {
        return if (data is RecentVisitorData) {
            this.toString() == data.toString()
        } else {
            super.areContentsTheSame(data)
        }
    }

    override fun getItemType(): Int = 0

    override fun toString(): String {
        return "RecentVisitorData(unreadNum=$unreadNum, data=$data)"
    }
}
