/*
 * Runs a dependency graph of start-up tasks. start creates a task for each name in the builder,
 * and dispatchReadyTasks hands out every task whose dependencies have all finished. Each finishing
 * task records its time and dispatches again, so the graph unrolls wave by wave. The started and
 * finished sets, guarded by this object's lock, keep a task from starting twice. When the finished
 * count reaches the task count, the timer stops, the pool shuts down and the listener hears
 * onProjectFinish.
 */
package com.dorvarex.girgir.launchtasks

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.dorvarex.girgir.launchtasks.log.LogUtils
import com.dorvarex.girgir.launchtasks.monitor.TaskTimer
import java.util.concurrent.Executors

/**
 * Runs the start-up tasks named in the Builder. A task starts once every task it depends on has
 * finished; tasks without pending dependencies run side by side on worker threads, or on the
 * main thread when they ask for it. The listener hears of each finished task and of the end.
 */
class LaunchTaskManager private constructor(
    val context: Context?,
    private val creator: AnchorTaskCreator,
    private val dependencies: Map<String, Array<String>>
) {

    private var listener: ProjectListener? = null
    private val tasks = LinkedHashMap<String, AsyncLaunchTask>()
    /**
     * A name is added at selection time under the lock, so two dispatches running at once cannot
     * both pick the same task.
     */
    private val started = HashSet<String>()
    private val finished = HashSet<String>()
    private val timer = TaskTimer()
    private val executor = Executors.newCachedThreadPool { Thread(it, "LaunchTask") }
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setProjectListener(listener: ProjectListener) {
        this.listener = listener
    }

    fun start() {
        // Every builder name must map to a task, or start throws before anything runs. A
        // dependency name that was never added never lands in finished, so the tasks that depend
        // on it never start.
        dependencies.keys.forEach { name ->
            tasks[name] = creator.createTask(name) ?: throw IllegalArgumentException("no task named $name")
        }
        LogUtils.d(TAG, "start ${tasks.keys}")
        timer.start()
        listener?.onProjectStart()
        dispatchReadyTasks()
    }

    private fun dispatchReadyTasks() {
        // Worker tasks sort before main-thread tasks (false before true), and within each group
        // higher priority goes first. For example, worker tasks with priorities 5 and 1 reach the
        // pool in that order.
        val ready = synchronized(this) {
            tasks.values.filter { task ->
                task.name !in started && dependencies[task.name].orEmpty().all { it in finished }
            }.sortedWith(compareBy<AsyncLaunchTask> { it.isRunOnMainThread() }.thenByDescending { it.priority() })
                .onEach { started.add(it.name) }
        }
        ready.forEach { task ->
            val job = Runnable { runTask(task) }
            when {
                !task.isRunOnMainThread() -> executor.execute(job)
                // When already on the main thread (start called there, or a main task finishing),
                // the task runs inline, nested inside this dispatch; otherwise it is posted.
                Looper.myLooper() == Looper.getMainLooper() -> job.run()
                else -> mainHandler.post(job)
            }
        }
    }

    private fun runTask(task: AsyncLaunchTask) {
        val begin = SystemClock.uptimeMillis()
        LogUtils.d(TAG, "task ${task.name} start on ${Thread.currentThread().name}")
        // The bookkeeping sits in finally, so a task that throws still counts as finished and
        // releases its dependants; the exception still propagates afterwards.
        try {
            task.run()
        } finally {
            timer.recordTask(task.name, SystemClock.uptimeMillis() - begin)
            // The finish mark and the count check happen together under the lock, so only one
            // finishing task can see allDone.
            val allDone = synchronized(this) {
                finished.add(task.name)
                finished.size == tasks.size
            }
            LogUtils.d(TAG, "task ${task.name} finished in ${timer.taskTimes[task.name]} ms")
            listener?.onTaskFinish(task.name)
            if (allDone) {
                timer.stop()
                LogUtils.i(TAG, "all tasks finished in ${timer.elapsedTime} ms: ${timer.taskTimes}")
                executor.shutdown()
                listener?.onProjectFinish()
            } else {
                dispatchReadyTasks()
            }
        }
    }

    class Builder {
        private var context: Context? = null
        private var creator: AnchorTaskCreator? = null
        private val dependencies = LinkedHashMap<String, Array<String>>()
        private var lastTask: String? = null

        fun setContext(context: Context) = apply { this.context = context }

        fun setLogLevel(level: LogUtils.LogLevel) = apply { LogUtils.level = level }

        fun setAnchorTaskCreator(creator: AnchorTaskCreator) = apply { this.creator = creator }

        fun addTask(taskName: String) = apply {
            // Adding a name again resets its dependencies to none and makes it lastTask; insertion
            // order becomes task creation order.
            dependencies[taskName] = emptyArray()
            lastTask = taskName
        }

        /** Sets what the task added last waits for. */
        fun dependsOn(taskNames: Array<String>) = apply {
            // Replaces rather than appends: calling dependsOn twice keeps only the last array.
            dependencies[checkNotNull(lastTask) { "dependsOn before addTask" }] = taskNames
        }

        /**
         * Copies the map, so later builder calls cannot change a built manager.
         */
        fun build() = LaunchTaskManager(
            context,
            checkNotNull(creator) { "no AnchorTaskCreator set" },
            LinkedHashMap(dependencies)
        )
    }

    companion object {
        private const val TAG = "LaunchTaskManager"
    }
}
