/*
 * Long-click listener that reports every long press as handled and does nothing else.
 */
package com.duowan.voice.videochat.util

import android.view.View

internal class ConsumeLongClickListener:View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        return true;
    }
}
