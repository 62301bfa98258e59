/*
 * A task that completes at most once, with either a result or an exception, and runs the
 * continuations that were queued before it completed. thenApply queues a continuation, or runs it
 * at once if the task is already complete. complete records the outcome under the lock and then
 * runs the waiting continuations outside it. TaskSource is the side that completes the task.
 */
package tasks

import java.util.concurrent.Executor

class PendingTask {
    private val lock = Any()
    private var complete = false
    private val listeners = ArrayList<Runnable>()

    var result: Any? = null
        private set
    var exception: Exception? = null
        private set

    val isSuccessful: Boolean
        get() = synchronized(lock) { complete && exception == null }

    /**
     * Runs [fn] on [executor] once this task is complete; the task returned completes with what
     * it gives or throws.
     */
    fun thenApply(executor: Executor, fn: TaskContinuation): PendingTask {
        val next = TaskSource()
        val run = Runnable {
            executor.execute {
                try {
                    next.trySetResult(fn.handleTaskResult(this))
                } catch (e: Exception) {
                    next.trySetError(e)
                }
            }
        }
        // Checking and adding under the same lock means a concurrent complete can never miss this
        // listener.
        synchronized(lock) {
            if (!complete) {
                listeners.add(run)
                return next.task
            }
        }
        run.run()
        return next.task
    }

    internal fun complete(result: Any?, exception: Exception?): Boolean {
        val waiting: List<Runnable>
        synchronized(lock) {
            // Any later call returns false and leaves the first outcome in place.
            if (complete) {
                return false
            }
            complete = true
            this.result = result
            this.exception = exception
            waiting = ArrayList(listeners)
            listeners.clear()
        }
        // The continuations run outside the lock, so a continuation can call back into this task
        // without deadlocking.
        waiting.forEach { it.run() }
        return true
    }
}
