package rpc

import tasks.PendingTask
import tasks.TaskContinuation

/**
 * Gives a finished task's result, or rethrows its error.
 */
enum class ResultUnwrapper : TaskContinuation {
    INSTANCE;

    override fun handleTaskResult(task: PendingTask): Any? {
        if (!task.isSuccessful) {
            throw task.exception!!
        }
        return task.result
    }
}
