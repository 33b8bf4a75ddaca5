// Stand-in for the tv.athena KLog SDK: logging calls written to android.util.Log, filtered by the
// level that ILogService.config().logLevel(...).apply() sets. A trailing Throwable argument is logged with its stack.
package tv.athena.klog.api

import android.util.Log

object KLog {
    @Volatile
    var minLevel: Int = Log.VERBOSE

    @JvmStatic fun verbose(tag: String?, msg: String?, vararg args: Any?) = write(Log.VERBOSE, tag, msg, args)
    @JvmStatic fun d(tag: String?, msg: String?, vararg args: Any?) = write(Log.DEBUG, tag, msg, args)
    @JvmStatic fun debug(tag: String?, msg: String?, vararg args: Any?) = write(Log.DEBUG, tag, msg, args)
    @JvmStatic fun i(tag: String?, msg: String?, vararg args: Any?) = write(Log.INFO, tag, msg, args)
    @JvmStatic fun info(tag: String?, msg: String?, vararg args: Any?) = write(Log.INFO, tag, msg, args)
    @JvmStatic fun log(tag: String?, msg: String?, vararg args: Any?) = write(Log.INFO, tag, msg, args)
    @JvmStatic fun w(tag: String?, msg: String?, vararg args: Any?) = write(Log.WARN, tag, msg, args)
    @JvmStatic fun warn(tag: String?, msg: String?, vararg args: Any?) = write(Log.WARN, tag, msg, args)
    @JvmStatic fun e(tag: String?, msg: String?, vararg args: Any?) = write(Log.ERROR, tag, msg, args)
    @JvmStatic fun error(tag: String?, msg: String?, vararg args: Any?) = write(Log.ERROR, tag, msg, args)

    private fun write(priority: Int, tag: String?, msg: String?, args: Array<out Any?>) {
        if (priority < minLevel) return
        val error = args.lastOrNull() as? Throwable
        val formatArgs = if (error != null) args.copyOfRange(0, args.size - 1) else args
        var text = msg ?: "null"
        if (formatArgs.isNotEmpty()) {
            text = try {
                String.format(text, *formatArgs)
            } catch (e: Exception) {
                text + " " + formatArgs.joinToString()
            }
        }
        if (error != null) text += "\n" + Log.getStackTraceString(error)
        Log.println(priority, tag ?: "KLog", text)
    }
}
