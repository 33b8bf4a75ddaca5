/*
 * Holds a format pattern and arguments, and calls String.format with them when run, skipping the
 * call when the argument array is null.
 */
package com.dorvarex.girgir.launchtasks.monitor

internal class FormatRunnable(private val format: String, private val args: Array<out Any?>?) : Runnable {

    override fun run() {
        if (args != null) {
            String.format(format, *args)
        }
    }
}
