/*
 * Asked to remove its callback for a task, and given that task.
 */
package tasks

interface CompleteListener {
    fun removeCallback(task: PendingTask)
}
