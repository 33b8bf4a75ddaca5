/*
 * Opens a topic page in the in-app H5 web view by sending an app web URI, with a percent-encoded
 * url parameter, to the URI service.
 */
package com.dorvarex.girgir.personal.settings

import android.view.View
import com.dorvarex.girgir.schemalaunch.IUriService
import tv.athena.core.axis.Axis

object TopicWebListener : View.OnClickListener {
    override fun onClick(v: View?) {
        Axis.getService(IUriService::class.java)?.
                handlerUri("girgir://web/h5?url=http%3a%2f%2fweb.example%2fet%2ftopic%3fpageId%3d5e40b81dbdd0e96a0db3da23%26d%3d%26t%3d%26env%3dtest")
    }
}
