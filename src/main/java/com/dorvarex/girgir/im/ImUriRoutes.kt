package com.dorvarex.girgir.im

import android.content.Context
import com.dorvarex.girgir.im.ui.session.recentvisitor.RecentVisitorActivity
import net.urigo.common.annotation.UriModule
import net.urigo.common.annotation.UriRoute

/** The IM module's in-app links. */
@UriModule
class ImUriRoutes {

    /** GirgirUriConstant.VISTOR: who visited my profile. */
    @UriRoute(url = "urigo://visitor")
    fun visitor(context: Context) {
        RecentVisitorActivity.start(context)
    }
}
