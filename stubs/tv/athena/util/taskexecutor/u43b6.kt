// Stand-in for the tv.athena util SDK task executor (obfuscated name kept: no clear twin in the code):
// runs a block on a background thread.
package tv.athena.util.taskexecutor

import java.util.concurrent.Executors

object u43b6 {
    private val executor = Executors.newCachedThreadPool()

    @JvmStatic
    fun ℭ(block: () -> Unit) {
        executor.execute(block)
    }
}
