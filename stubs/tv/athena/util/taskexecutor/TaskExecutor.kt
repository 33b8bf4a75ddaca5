// Stand-in for the tv.athena util SDK task executor: execute runs a block on a background thread.
package tv.athena.util.taskexecutor

import java.util.concurrent.Executors

object TaskExecutor {
    private val executor = Executors.newCachedThreadPool()

    @JvmStatic
    fun execute(block: () -> Unit) {
        executor.execute(block)
    }
}
