/*
 * Sends a bundle to a service messenger and returns a task that completes with the service's
 * reply, or with the send failure.
 */
package rpc

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException

import tasks.PendingTask
import tasks.TaskSource

class RpcClient(private val service: Messenger) {
    fun send(request: Bundle?): PendingTask {
        val source = TaskSource()
        val message = Message.obtain()
        message.data = request
        // Replies are handled on the main looper. Only the first reply completes the task, because
        // trySetResult ignores any later reply.
        message.replyTo = Messenger(Handler(Looper.getMainLooper()) { reply ->
            source.trySetResult(reply.data)
            true
        })
        try {
            service.send(message)
        } catch (e: RemoteException) {
            source.trySetError(e)
        }
        return source.task
    }
}
