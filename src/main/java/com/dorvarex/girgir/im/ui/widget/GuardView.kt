package com.dorvarex.girgir.im.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.girgir.proto.relation.nano.Guard
import com.jxenternet.honeylove.R

/**
 * The chat's guard badge: "invite to guard" while neither side guards the other, the guard state
 * once one does; a tap runs the invite or the guard-info action.
 */
class GuardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val label = TextView(context)
    private var onInvite: (() -> Unit)? = null
    private var onGuard: (() -> Unit)? = null
    private var guarded = false

    init {
        label.textSize = 12f
        addView(label)
        visibility = GONE
        setOnClickListener { if (guarded) onGuard?.invoke() else onInvite?.invoke() }
    }

    fun setClickInviteGuardListen(listener: () -> Unit) {
        onInvite = listener
    }

    fun setClickGuardListen(listener: () -> Unit) {
        onGuard = listener
    }

    /** Shows the guard state between me and [uid]; none hides the badge. */
    fun upData(uid: Long, guard: Guard.GuardInfo?) {
        if (guard == null) {
            visibility = GONE
            return
        }
        guarded = guard.selfStatus != 0L || guard.targetStatus != 0L
        label.setText(if (guarded) R.string.im_guarding else R.string.invite_guard)
        visibility = VISIBLE
    }
}
