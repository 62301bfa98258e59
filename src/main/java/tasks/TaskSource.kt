package tasks

/**
 * The completing end of [task]; only the first result or error is kept.
 */
class TaskSource {
    val task = PendingTask()

    fun trySetResult(result: Any?): Boolean = task.complete(result, null)

    fun trySetError(error: Exception): Boolean = task.complete(null, error)
}
