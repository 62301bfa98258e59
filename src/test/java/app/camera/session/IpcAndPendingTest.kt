/*
 * Covers four uses of ServiceHolder on Robolectric. It picks a messenger type from a binder's
 * interface descriptor, calls the auth service through a Binder transaction, decides whether an
 * RPC reply needs a resend, and fails or removes tracked pending results and tasks. The remote
 * side is a local Binder or Messenger in the same process. Work posted to the main looper is
 * flushed with idle() before its effects are checked. The pending-work tests share one holder,
 * whose primary and secondary are mutable maps from a result or task to a Boolean flag, filled
 * through track.
 */
package app.camera.session

import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.os.RemoteException

import java.io.IOException

import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.BasePendingResult
import com.google.android.gms.iid.MessagingServiceStandIn
import com.google.android.gms.internal.auth.AuthServiceStandIn
import gmsapi.StatusException
import rpc.CompatMessenger
import rpc.RpcClient
import tasks.TaskSource

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class IpcAndPendingTest {
    /**
     * A bare Binder whose getInterfaceDescriptor returns descriptor, so the holder can tell
     * binders apart by descriptor alone.
     */
    private fun binder(descriptor: String) = Binder().apply { attachInterface(null, descriptor) }

    @Test
    fun messengerIsChosenByDescriptor() {
        // A platform Messenger's binder goes to primary, and one with the IMessengerCompat
        // descriptor goes to secondary as a CompatMessenger. Any other descriptor makes the
        // constructor throw RemoteException.
        val platform = ServiceHolder(Messenger(Handler(Looper.getMainLooper())).binder)
        assertTrue(platform.primary is Messenger)
        assertNull(platform.secondary)

        val compat = ServiceHolder(binder("com.google.android.gms.iid.IMessengerCompat"))
        assertTrue(compat.secondary is CompatMessenger)
        assertNull(compat.primary)

        assertThrows(RemoteException::class.java) { ServiceHolder(binder("other.Descriptor")) }
    }

    @Test
    fun authServiceCallSendsAccountAndExtras() {
        // The account and extras go out in transaction code 2 and are kept by the service for
        // checking. A reply with booleanResult true makes callAuthService return null.
        val holder = ServiceHolder("user@example.com", 20, Bundle().apply { putString("scope", "email") })
        val service = AuthServiceStandIn(Bundle().apply { putBoolean("booleanResult", true) })
        assertNull(holder.callAuthService(service))
        assertEquals("user@example.com", service.account)
        assertEquals("email", service.extras!!.getString("scope"))

        // A reply carrying Error makes the call throw g0_2 with that error as its message. A null
        // reply Bundle instead logs a line and throws IOException.
        val refused = AuthServiceStandIn(Bundle().apply { putString("Error", "BadAuthentication") })
        val error = assertThrows(androidx.camera.core.impl.g0_2::class.java) { holder.callAuthService(refused) }
        assertEquals("BadAuthentication", error.message)

        val silent = assertThrows(IOException::class.java) { holder.callAuthService(AuthServiceStandIn(null)) }
        assertEquals("Service unavailable.", silent.message)
        assertTrue(ShadowLog.getLogs().any { it.msg == "Service call returned null." })
    }

    @Test
    fun rpcIsRetriedOnlyWhenTheReplyAsksForIt() {
        val request = Bundle().apply { putString("req", "1") }
        // The client sends through a Messenger that answers each request by sending the request's
        // own data back to its replyTo.
        val holder = ServiceHolder(RpcClient(MessagingServiceStandIn().messenger), 25, request)

        // A failed task, and a successful reply without google.messenger, both come back as the
        // very same Task.
        val failed = TaskSource().apply { trySetError(IOException("down")) }.task
        assertSame(failed, holder.handleTaskResult(failed))
        val plain = TaskSource().apply { trySetResult(Bundle()) }.task
        assertSame(plain, holder.handleTaskResult(plain))

        // A reply that contains google.messenger causes a resend. After the main looper runs, the
        // answered Bundle carries req=1, so the retry sent the original request again.
        val redirect = TaskSource().apply { trySetResult(Bundle().apply { putString("google.messenger", "x") }) }.task
        val retried = holder.handleTaskResult(redirect) as tasks.PendingTask
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(retried.isSuccessful)
        assertEquals("1", (retried.result as Bundle).getString("req"))
    }

    /**
     * A minimal pending result whose failed result is the Status itself, so the status given to
     * completePending can be read back from its callback.
     */
    class StatusResult : BasePendingResult<Status>(Looper.getMainLooper()) {
        override fun createFailedResult(status: Status): Status = status
    }

    private val holder = ServiceHolder(24)

    /**
     * Puts entries straight into the holder's two maps; the Boolean is the flag that
     * completePending looks at.
     */
    @Suppress("UNCHECKED_CAST")
    private fun track(results: Map<Any, Boolean>, tasks: Map<Any, Boolean>) {
        (holder.primary as MutableMap<Any, Any>).putAll(results)
        (holder.secondary as MutableMap<Any, Any>).putAll(tasks)
    }

    @Test
    fun pendingWorkFailsWithTheStatus() {
        val marked = StatusResult()
        val unmarked = StatusResult()
        val markedTask = TaskSource()
        val unmarkedTask = TaskSource()
        track(mapOf(marked to true, unmarked to false), mapOf(markedTask to true, unmarkedTask to false))
        val interrupted = Status(CommonStatusCodes.INTERRUPTED)

        // With false, only entries flagged true are failed. marked becomes ready and markedTask
        // fails with a StatusException holding interrupted, while unmarked stays pending.
        holder.completePending(false, interrupted)
        assertTrue(marked.isReady)
        assertFalse(unmarked.isReady)
        assertSame(interrupted, (markedTask.task.exception as StatusException).status)

        val stopped = Status(CommonStatusCodes.CANCELED)
        // With true, entries flagged false are failed as well. unmarked delivers stopped through a
        // callback run on the main looper, and unmarkedTask fails with the same status.
        holder.completePending(true, stopped)
        var delivered: Status? = null
        unmarked.setResultCallback { delivered = it }
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(stopped, delivered)
        assertSame(stopped, (unmarkedTask.task.exception as StatusException).status)
    }

    @Test
    fun removedTaskLeavesOnlyItsEntry() {
        val removed = TaskSource()
        val kept = TaskSource()
        track(mapOf(), mapOf(removed to true, kept to true))

        // A kind-12 holder built from the task source and the tracking holder removes only that
        // task's entry from secondary, leaving kept in place.
        ServiceHolder(removed, 12, holder).removeCallback(removed.task)
        assertEquals(setOf(kept), (holder.secondary as Map<*, *>).keys)
    }
}
