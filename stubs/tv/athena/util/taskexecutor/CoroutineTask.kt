// Stand-in for the tv.athena util SDK: runs a block on one dispatcher and hands its result to a
// callback on another.
package tv.athena.util.taskexecutor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CoroutineTask<T>(private val block: (CoroutineScope) -> T) {
    private var runDispatcher: CoroutineDispatcher = BACKGROUND
    private var resultDispatcher: CoroutineDispatcher = MAIN
    private var callback: ((T) -> Unit)? = null

    fun runOn(dispatcher: CoroutineDispatcher) = apply { runDispatcher = dispatcher }
    fun resultOn(dispatcher: CoroutineDispatcher) = apply { resultDispatcher = dispatcher }
    fun onResult(callback: (T) -> Unit) = apply { this.callback = callback }
    fun onResponse(callback: (T) -> Unit) = onResult(callback)

    fun start(): Job = GlobalScope.launch(runDispatcher) {
        val result = block(this)
        callback?.let { withContext(resultDispatcher) { it(result) } }
    }

    fun run(): Job = start()

    companion object {
        @JvmField val MAIN: CoroutineDispatcher = Dispatchers.Main
        @JvmField val IO: CoroutineDispatcher = Dispatchers.IO
        @JvmField val BACKGROUND: CoroutineDispatcher = Dispatchers.Default
    }
}
