/*
 * Turns a finished task into a value, or throws to fail the task that follows.
 */
package tasks

interface TaskContinuation {
    fun handleTaskResult(task: PendingTask): Any?
}
