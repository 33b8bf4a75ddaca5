package com.dorvarex.girgir.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.blinddate.IBlinddate
import tv.athena.core.axis.Axis

/** A small float on the main screen while the user is still in a room; shown again on each resume. */
class MiniRoomFloatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    fun init() {
        text = "房间中"
        refresh()
    }

    fun attachLifecycleOwner(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) refresh()
        })
    }

    private fun refresh() {
        visibility = if (Axis.getService(IBlinddate::class.java)?.hasJoinRoom() == true) View.VISIBLE else View.GONE
    }
}
