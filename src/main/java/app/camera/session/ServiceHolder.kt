/*
 * Bundles unrelated callbacks, camera wrappers, installation storage, flows, sharing, fonts, auth
 * and messenger handling into one class. The integer kind picks the behaviour, and primary and
 * secondary hold the two objects that behaviour works on. Each constructor fixes the kind and
 * fills the slots, and most methods cast those slots back to the types they expect. A method
 * called on a holder built for another kind therefore fails with a ClassCastException. Camera
 * methods pass a handler from secondary to the platform object in primary and rewrap
 * CameraAccessException, while the installation methods share one lazily resolved file.
 */
package app.camera.session

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.SessionConfiguration
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Messenger
import android.os.Parcel
import android.os.RemoteException
import android.util.Log
import android.view.Surface

import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.BasePendingResult

import dev.fluttercommunity.plus.share.SharePlusPendingIntent

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Objects
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantLock

import kotlin.coroutines.coroutineContext

import org.json.JSONException
import org.json.JSONObject

import api.ApiClient
import api.TypefaceCallback
import api.ValueSource
import appcore.AppInstance
import auth.AuthLogs
import auth.BinderCall
import calls.CallHandler
import callbacks.TaggedCallback
import channels.MessageChannel
import collectors.MappingCollector
import compat.AvailabilityCallbackWrapper
import compat.CameraAccessFailure
import compat.DeviceHandlerHolder
import compat.DeviceStateCallbackWrapper
import compat.ManagerCache
import compat.SessionHandlerHolder
import compat.SessionStateCallbackWrapper
import completion.ResultCompleter
import completion.SettableResult
import component.ComponentHost
import config.ConfigHolder
import core.CameraStateInfo
import core.CameraStateType
import core.ImageQueue
import core.RequestCancelledException
import core.SurfaceResult
import errors.Failures
import executors.CameraExecutor
import flow.FlowCatching
import flow.SharedValueFlow
import flow.ValueCollector
import flow.ValueFlow
import flowimpl.CheckedCollector
import fonts.FailureNotifier
import fonts.FontExecutor
import fonts.FontResult
import functional.ValueConsumer
import futures.DispatchTask
import futures.ResultCallback
import globals.GlobalState
import gmsapi.ClientSettings
import gmsapi.StatusException
import handlers.CatchAction
import handlers.ShareHandler
import handlers.Transform
import installations.InstallationEntry
import installations.RegistrationStatus
import plugin.PluginBinding
import quirks.QuirkRegistry
import quirks.SessionQuirk
import records.EntryBuilder
import refs.Holder
import results.CallResult
import rpc.CompatMessenger
import rpc.DirectExecutor
import rpc.ResultUnwrapper
import rpc.RpcClient
import runtime.Bootstrap
import sessionconfig.SessionConfig
import shareresult.ShareResultManager
import source.FlowSource
import store.Backend
import store.Source
import tasks.CompleteListener
import tasks.PendingTask
import tasks.TaskContinuation
import tasks.TaskSource
import telemetry.LoggingOptions
import util.Checks
import util.Logs
import util.Threads
import util.Tracker

/**
 * Multi-purpose holder whose behaviour is selected by [kind];
 * [primary] and [secondary] carry the state used by that kind.
 */
open class ServiceHolder : ResultCallback, BinderCall, Source, TaskContinuation, CompleteListener, CallHandler, ValueFlow {
    /**
     * Set once by the constructor. onResult, onFailure and runSuspend branch on it, and the other
     * methods assume the holder came from the constructor that matches them.
     */
    val kind: Int
    /**
     * Its type depends on kind. installationFile also writes it after construction, filling it
     * lazily for kind 15.
     */
    var primary: Any? = null
    var secondary: Any? = null

    /**
     * Kind 19. Only the two messenger descriptors are accepted, and exactly one slot ends up
     * non-null: a plain IMessenger is wrapped in primary, the compat descriptor in secondary.
     */
    @Throws(RemoteException::class)
    constructor(binder: IBinder) {
        kind = 19
        val interfaceDescriptor = binder.interfaceDescriptor
        if (Objects.equals(interfaceDescriptor, "android.os.IMessenger")) {
            primary = Messenger(binder)
            secondary = null
        } else {
            if (!Objects.equals(interfaceDescriptor, "com.google.android.gms.iid.IMessengerCompat")) {
                Log.w("MessengerIpcClient", "Invalid interface descriptor: " + interfaceDescriptor)
                // Any other descriptor, including a null one, is logged and then rejected, so no
                // holder is built.
                throw RemoteException()
            }
            secondary = CompatMessenger(binder)
            primary = null
        }
    }

    /**
     * Expects a kind 2 holder. The callback is wrapped with the executor, and the burst is
     * submitted on the session in primary with the handler from secondary; the session's sequence
     * id is returned.
     */
    @Throws(CameraAccessException::class)
    fun captureBurst(
        requests: ArrayList<CaptureRequest>,
        executor: CameraExecutor,
        callback: ExecutorCaptureCallback
    ): Int {
        val wrapper = ExecutorCaptureCallback(executor, callback)
        val handlerHolder = secondary as SessionHandlerHolder
        return (primary as CameraCaptureSession).captureBurst(requests, wrapper, handlerHolder.handler)
    }

    /**
     * Kind 1 releases both the Surface and the SurfaceTexture it holds. For kind 16, checkState
     * fails if the completer in primary was already completed. Every other kind reports code 0
     * with the surface, and onFailure reports code 1 for cancellation.
     */
    override fun onResult(result: Any?) {
        when (kind) {
            1 -> {
                (primary as Surface).release()
                (secondary as SurfaceTexture).release()
            }
            16 -> Checks.checkState(null, (primary as ResultCompleter).complete(null))
            else -> {
                val consumer = primary as ValueConsumer
                val surface = secondary as Surface?
                consumer.accept(SurfaceResult(0, surface))
            }
        }
    }

    /**
     * Account name comes from primary and extras from secondary. Both are written after the
     * interface token of the proxy and handed to proxy.e with code 2, and the reply is decoded
     * with Bundle.CREATOR.
     */
    @Throws(RemoteException::class, androidx.camera.core.impl.g0_2::class)
    override fun callAuthService(binder: IBinder?): Any? {
        val service: com.google.android.gms.internal.auth.q0_2?
        if (binder == null) {
            service = null
        } else {
            val localInterface: IInterface? =
                binder.queryLocalInterface("com.google.android.auth.IAuthManagerService")
            service = if (localInterface is com.google.android.gms.internal.auth.q0_2) {
                localInterface
            } else {
                com.google.android.gms.internal.auth.u_2(binder, "com.google.android.auth.IAuthManagerService", 0)
            }
        }

        val account = primary as String?
        val extras = secondary as Bundle?
        val proxy: com.google.android.gms.internal.auth.a_2 = service as com.google.android.gms.internal.auth.u_2
        val data: Parcel = Parcel.obtain()
        data.writeInterfaceToken(proxy.c)
        data.writeString(account)
        com.google.android.gms.internal.auth.g_2.b(data, extras)
        val reply = proxy.e(data, 2)
        val response = com.google.android.gms.internal.auth.g_2.a(reply, Bundle.CREATOR)
        // The reply parcel is recycled as soon as the Bundle has been read out, so nothing after
        // this point touches it.
        reply.recycle()

        if (response != null) {
            val error = response.getString("Error")
            // getBoolean defaults to false, so a bundle that lacks booleanResult is thrown the
            // same way as an explicit false. Error may be null in that case.
            if (!response.getBoolean("booleanResult")) {
                throw androidx.camera.core.impl.g0_2(error)
            }
            // A successful call yields null; the bundle's other contents are not returned.
            return null
        }

        // A null response is logged before Failures.unavailable. The following return is reached
        // only if that call returns normally.
        AuthLogs.LOGGER.warn("Service call returned null.")
        Failures.unavailable("Service unavailable.")
        return null
    }

    /**
     * Session type is chosen in order: a reprocessable session when an input configuration exists,
     * a constrained high-speed session for SESSION_HIGH_SPEED, otherwise a regular session. Null
     * outputs or a null executor are rejected before any session is created.
     */
    @Throws(CameraAccessFailure::class)
    fun createCaptureSession(config: SessionConfig) {
        val device = primary as CameraDevice
        val impl = config.impl
        // A config without a state callback throws NullPointerException here, before outputs or
        // the executor are looked at.
        Objects.requireNonNull(impl.stateCallback())
        val outputs = impl.outputConfigurations()
        if (outputs != null) {
            if (impl.executor() != null) {
                val id = device.id
                // This loop only logs. Outputs with a non-empty physical camera id stay in the
                // list passed to the device.
                for (output in outputs) {
                    val physicalCameraId = output.impl.physicalCameraId()
                    if (physicalCameraId != null && !physicalCameraId.isEmpty()) {
                        Logs.warn(
                            "CameraDeviceCompat",
                            "Camera $id: Camera doesn't support physicalCameraId $physicalCameraId. Ignoring."
                        )
                    }
                }

                // The caller's state callback is wrapped so its events go through the config's
                // executor. The device itself posts to the handler held in secondary.
                val callback = SessionStateCallbackWrapper(impl.executor(), impl.stateCallback())
                val outputList = impl.outputConfigurations()!!
                val handlerHolder = secondary as DeviceHandlerHolder
                val handler = handlerHolder.handler
                val input = impl.inputConfiguration()
                try {
                    // An input configuration takes priority over the session type. A reprocessable
                    // config that also asks for SESSION_HIGH_SPEED still gets a reprocessable
                    // session.
                    if (input != null) {
                        val inputConfiguration = input.impl.configuration
                        Objects.requireNonNull(inputConfiguration)
                        device.createReprocessableCaptureSessionByConfigurations(
                            inputConfiguration,
                            SessionConfig.toOutputConfigurations(outputList),
                            callback,
                            handler
                        )
                        return
                    }
                    if (impl.sessionType() == SessionConfiguration.SESSION_HIGH_SPEED) {
                        // Constrained high-speed sessions take bare Surfaces, so each output is
                        // reduced to its surface. An output with no surface throws
                        // NullPointerException at the !!.
                        val surfaces = ArrayList<Surface>(outputList.size)
                        for (output in outputList) {
                            surfaces.add(output.impl.outputConfiguration().surface!!)
                        }
                        device.createConstrainedHighSpeedCaptureSession(surfaces, callback, handler)
                        return
                    }
                    device.createCaptureSessionByOutputConfigurations(
                        SessionConfig.toOutputConfigurations(outputList),
                        callback,
                        handler
                    )
                    return
                } catch (e: CameraAccessException) {
                    // Only CameraAccessException is rewrapped; other exceptions from the device
                    // calls propagate unchanged.
                    throw CameraAccessFailure(e)
                }
            }
            // Reached when outputs exist but the executor is null. The return only runs if
            // invalidArgument returns.
            Failures.invalidArgument("Invalid executor")
            return
        }
        Failures.invalidArgument("Invalid output configurations")
    }

    /**
     * A failed task passes through untouched. A successful result that is a Bundle containing
     * google.messenger makes the client in primary resend the request from secondary, unwrapped by
     * ResultUnwrapper via DirectExecutor. Any other result, a null Bundle included, returns the
     * original task.
     */
    override fun handleTaskResult(task: PendingTask): Any? {
        val client = primary as RpcClient
        val request = secondary as Bundle?
        if (!task.isSuccessful) {
            return task
        }
        val response = task.result as Bundle?
        return if (response != null && response.containsKey("google.messenger")) {
            client.send(request).thenApply(DirectExecutor.INSTANCE, ResultUnwrapper.INSTANCE)
        } else {
            task
        }
    }

    /**
     * Expects a kind 4 holder with a non-null CameraManager in primary.
     */
    @Throws(CameraAccessFailure::class)
    fun getCameraCharacteristics(cameraId: String): CameraCharacteristics {
        return try {
            (primary as CameraManager).getCameraCharacteristics(cameraId)
        } catch (e: CameraAccessException) {
            throw CameraAccessFailure(e)
        }
    }

    /**
     * Main thread only, and primary must already hold the queue. Free slots are the reader's
     * maximum minus the acquired count, read under the queue lock: a maximum of 4 with 3 acquired
     * gives 1.
     */
    fun availableImageCount(): Int {
        Threads.checkMainThread()
        Checks.checkState("The ImageReader is not initialized.", primary != null)
        val queue = primary as ImageQueue
        synchronized(queue.lock) { return queue.reader.maxImageCount() - queue.acquiredCount }
    }

    @Throws(CameraAccessFailure::class)
    fun getEmptySet(): Set<*>? {
        return Collections.emptySet<Any?>()
    }

    /**
     * Double-checked lazy init on this holder's monitor. The first caller builds
     * filesDir/PersistedInstallation.<persistenceKey>.json from the app in secondary and caches it
     * in primary. Later calls return that same File.
     */
    val installationFile: File
        get() {
            if (primary == null) {
                synchronized(this) {
                    if (primary == null) {
                        val app = secondary as AppInstance
                        // checkNotDeleted runs before filesDir is read, both here and in
                        // saveInstallation.
                        app.checkNotDeleted()
                        val filesDir = app.applicationContext.filesDir
                        val name = "PersistedInstallation." + app.persistenceKey() + ".json"
                        primary = File(filesDir, name)
                    }
                }
            }
            return primary as File
        }

    /**
     * Status is stored as the enum ordinal, and readInstallation maps it back by position.
     * Reordering RegistrationStatus constants would therefore change the meaning of stored files.
     */
    fun saveInstallation(entry: InstallationEntry) {
        try {
            val json = JSONObject()
            json.put("Fid", entry.fid)
            json.put("Status", entry.registrationStatus.ordinal)
            json.put("AuthToken", entry.authToken)
            json.put("RefreshToken", entry.refreshToken)
            json.put("TokenCreationEpochInSecs", entry.tokenCreationTime)
            json.put("ExpiresInSecs", entry.expiresIn)
            json.put("FisError", entry.fisError)
            val app = secondary as AppInstance
            app.checkNotDeleted()
            // The JSON is written to a fresh temp file in the same directory and then renamed onto
            // installationFile, so the target is replaced in one step rather than rewritten in
            // place.
            val file = File.createTempFile("PersistedInstallation", "tmp", app.applicationContext.filesDir)
            val fileOutputStream = FileOutputStream(file)
            fileOutputStream.use { it.write(json.toString().toByteArray(charset("UTF-8"))) }
            if (!file.renameTo(installationFile)) {
                // A failed rename surfaces as IOException. Like JSON errors, it is swallowed
                // below, and the caller gets no signal.
                throw IOException("unable to rename the tmpfile to PersistedInstallation")
            }
        } catch (e: JSONException) {
        } catch (e: IOException) {
        }
    }

    fun failTooManyImages() {
        Threads.checkMainThread()
        // While availableImageCount is zero, checkState fails here with the too-many-images
        // message.
        Checks.checkState(
            "Too many acquire images. Close image to be able to process next.",
            availableImageCount() > 0
        )
        throw NullPointerException()
    }

    override suspend fun runSuspend(collector: ValueCollector): Any? {
        when (kind) {
            27 -> {
                // Feed the source through a checked collector, then continue with the next flow.
                val checked = CheckedCollector(collector, coroutineContext)
                try {
                    (primary as FlowSource).emitTo(checked)
                } finally {
                    // Release runs in finally, so the checked collector is freed even when emitTo
                    // throws. In that case the flow in secondary is not run.
                    checked.release()
                }
                (secondary as ValueFlow).runSuspend(collector)
                return Unit
            }
            28 -> {
                // collectCatching returns the failure instead of throwing it. A non-null failure
                // goes to the CatchAction together with the same collector.
                val error = FlowCatching.collectCatching(primary as ValueFlow, collector)
                if (error != null) {
                    (secondary as CatchAction).handle(collector, error)
                }
                return Unit
            }
            else -> {
                // A fresh Holder is created for each collection and shared with the
                // MappingCollector, which applies the Transform from secondary to values from the
                // shared flow.
                val holder = Holder()
                (primary as SharedValueFlow).runSuspend(MappingCollector(holder, collector, secondary as Transform))
                return Unit
            }
        }
    }

    /**
     * Kind 26. Arguments must be a Map, otherwise the call goes to invalidArgument. A share in
     * progress is tracked by available being false, with the pending result in manager.callback.
     */
    override fun handleShareCall(call: androidx.camera.core.impl.u_2, result: CallResult) {
        val sharer = primary as ShareHandler
        val manager = secondary as ShareResultManager
        if (call.L is Map<*, *>) {
            val available = manager.available
            // If the flag was true, the call claims it and stores its result. If it was already
            // false, a share is pending, so the older callback is answered with the unavailable
            // marker before the new result replaces it.
            if (available.compareAndSet(true, false)) {
                SharePlusPendingIntent.a = ""
                available.set(false)
                manager.callback = result
            } else {
                manager.callback?.success("dev.fluttercommunity.plus/share/unavailable")
                SharePlusPendingIntent.a = ""
                available.set(false)
                manager.callback = result
            }
            try {
                when (call.M) {
                    "share" -> {
                        // text is required. A missing argument throws NullPointerException at the
                        // !!, which the catch below turns into a Share failed error; subject may
                        // be null.
                        val text = call.p("text")!!
                        sharer.share(text as String, call.p("subject") as String?)
                        return
                    }
                    "shareUri" -> {
                        val uri = call.p("uri")!!
                        sharer.share(uri as String, null)
                        return
                    }
                    "shareFiles" -> {
                        // paths is required, while mimeTypes, text and subject may each be absent
                        // and are passed as null.
                        val paths = call.p("paths")!!
                        sharer.shareFiles(
                            paths as List<*>,
                            call.p("mimeTypes") as List<*>?,
                            call.p("text") as String?,
                            call.p("subject") as String?
                        )
                        return
                    }
                }
                // Method names other than the three above reach notImplemented, with the flag
                // still claimed and the callback still stored.
                result.notImplemented()
                return
            } catch (e: Throwable) {
                available.set(true)
                manager.callback = null
                result.error("Share failed", e.message, e)
                return
            }
        }
        Failures.invalidArgument("Map arguments expected")
    }

    /**
     * Result code 0 sends the typeface to the callback through DispatchTask with tag 9. Any other
     * code goes to FailureNotifier with that code. Both paths are submitted to the FontExecutor
     * from secondary.
     */
    fun onFontResult(fontResult: FontResult) {
        val executor = secondary as FontExecutor
        val callback = primary as TypefaceCallback
        val resultCode = fontResult.resultCode
        if (resultCode == 0) {
            val typeface = fontResult.typeface
            executor.execute(DispatchTask(callback, 9, typeface))
            return
        }
        executor.execute(FailureNotifier(callback, resultCode))
    }

    /**
     * Expects a kind 4 holder. The state callback is wrapped with the executor, and the device
     * events use the handler from the ManagerCache.
     */
    @Throws(CameraAccessFailure::class)
    fun openCamera(cameraId: String, executor: CameraExecutor, callback: CameraDevice.StateCallback) {
        val wrapper = DeviceStateCallbackWrapper(executor, callback)
        val cache = secondary as ManagerCache
        try {
            (primary as CameraManager).openCamera(cameraId, wrapper, cache.handler)
            return
        } catch (e: CameraAccessException) {
            throw CameraAccessFailure(e)
        }
    }

    override fun onFailure(failure: Throwable) {
        when (kind) {
            // Kind 1 treats any failure as impossible and rethrows it wrapped, with the original
            // as cause.
            1 -> throw IllegalStateException(
                "Future should never fail. Did it get completed by GC?",
                failure
            )
            16 -> {
                // For kind 16, a cancellation cancels the SettableResult without interrupting. Any
                // other failure still completes the completer with null, the same as onResult
                // does.
                if (failure is RequestCancelledException) {
                    Checks.checkState(null, (secondary as SettableResult).cancel(false))
                } else {
                    Checks.checkState(null, (primary as ResultCompleter).complete(null))
                }
            }
            else -> {
                // The default branch accepts only RequestCancelledException and reports it as code
                // 1. Any other failure trips checkState with the failure in the message.
                val cancelled = failure is RequestCancelledException
                Checks.checkState(
                    "Camera surface session should only fail with request cancellation. Instead failed due to:\n$failure",
                    cancelled
                )
                val consumer = primary as ValueConsumer
                val surface = secondary as Surface?
                consumer.accept(SurfaceResult(1, surface))
            }
        }
    }

    /**
     * The file is read in 16384-byte chunks until read returns -1. A missing file, an I/O error or
     * malformed JSON all give an empty object. Every field then falls back to its default,
     * yielding a null fid, status ATTEMPT_MIGRATION and zero times.
     */
    fun readInstallation(): InstallationEntry {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val buffer = ByteArray(16384)
        val json: JSONObject = try {
            FileInputStream(installationFile).use { fileInputStream ->
                while (true) {
                    val read = fileInputStream.read(buffer, 0, 16384)
                    if (read < 0) {
                        break
                    }
                    byteArrayOutputStream.write(buffer, 0, read)
                }
                // The bytes are decoded with the platform default charset, while saveInstallation
                // writes UTF-8.
                JSONObject(byteArrayOutputStream.toString())
            }
        } catch (e: IOException) {
            JSONObject()
        } catch (e: JSONException) {
            JSONObject()
        }
        val fid = json.optString("Fid", null)
        val defaultStatus = RegistrationStatus.ATTEMPT_MIGRATION
        val statusIndex = json.optInt("Status", defaultStatus.ordinal)
        val authToken = json.optString("AuthToken", null)
        val refreshToken = json.optString("RefreshToken", null)
        val tokenCreationTime = json.optLong("TokenCreationEpochInSecs", 0L)
        val expiresIn = json.optLong("ExpiresInSecs", 0L)
        val fisError = json.optString("FisError", null)
        val builder = EntryBuilder()
        // Builder defaults are set before the parsed values. Each parsed value already carries the
        // same default when its key is absent.
        builder.tokenCreationTime = 0L
        builder.setRegistrationStatus(defaultStatus)
        builder.expiresIn = 0L
        builder.fid = fid
        // The stored ordinal is mapped back by position in values(), which must match the order
        // used when saveInstallation wrote it.
        builder.setRegistrationStatus(RegistrationStatus.values()[statusIndex])
        builder.authToken = authToken
        builder.refreshToken = refreshToken
        builder.tokenCreationTime = tokenCreationTime
        builder.expiresIn = expiresIn
        builder.fisError = fisError
        return builder.build()
    }

    /**
     * primary holds a TaskSource and secondary another ServiceHolder. That source is removed from
     * the map in the inner holder's secondary slot, and the task argument is not read.
     */
    override fun removeCallback(task: PendingTask) {
        ((secondary as ServiceHolder).secondary as MutableMap<Any?, Any?>).remove(primary as TaskSource?)
    }

    /**
     * One wrapper per listener is kept under the cache's callbacks lock. Repeat registrations
     * therefore pass the same wrapper to the manager and keep the first executor; a later executor
     * is ignored.
     */
    fun registerAvailability(executor: CameraExecutor, listener: CameraAvailabilityListener) {
        val cache = secondary as ManagerCache
        val wrapper = synchronized(cache.callbacks) {
            var existing = cache.callbacks[listener]
            if (existing == null) {
                existing = AvailabilityCallbackWrapper(executor, listener)
                cache.callbacks[listener] = existing
            }
            existing
        }

        (primary as CameraManager).registerAvailabilityCallback(wrapper, cache.handler)
    }

    /**
     * Kind 13, from acquireFileLock. The lock is released before the channel is closed. If release
     * throws, close is skipped and the error is only logged.
     */
    fun releaseLock() {
        try {
            (secondary as FileLock).release()
            (primary as FileChannel).close()
        } catch (e: IOException) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e)
        }
    }

    /**
     * Same wrapping as captureBurst, but for a repeating request on the kind 2 session. The
     * session's sequence id is returned.
     */
    @Throws(CameraAccessException::class)
    fun setRepeatingRequest(
        request: CaptureRequest,
        executor: CameraExecutor,
        callback: SessionCaptureCallback
    ): Int {
        val wrapper = ExecutorCaptureCallback(executor, callback)
        val handlerHolder = secondary as SessionHandlerHolder
        return (primary as CameraCaptureSession).setRepeatingRequest(request, wrapper, handlerHolder.handler)
    }

    /**
     * The wrapper is disabled under its own lock before the manager is told, so callbacks already
     * queued on the executor are not delivered once this returns. A listener that was never
     * registered leaves the manager untouched, as passing it null would.
     */
    fun unregisterAvailability(callback: CameraManager.AvailabilityCallback?) {
        val wrapper: AvailabilityCallbackWrapper?
        if (callback != null) {
            val cache = secondary as ManagerCache
            // Removal uses the same lock as registerAvailability. A concurrent register therefore
            // either finds the old wrapper or creates a new one, never a half-removed entry.
            wrapper = synchronized(cache.callbacks) {
                cache.callbacks.remove(callback)
            }
        } else {
            wrapper = null
        }
        if (wrapper != null) {
            synchronized(wrapper.lock) { wrapper.disabled = true }
        }
        (primary as CameraManager).unregisterAvailabilityCallback(wrapper ?: return)
    }

    /**
     * Both maps are copied under their own locks and then walked outside them, so results that
     * change the originals while failing cannot disturb the iteration. Values are Boolean flags.
     * For example, {r1: true, r2: false} with force false fails only r1, while force true fails
     * both.
     */
    fun completePending(force: Boolean, status: Status) {
        val pendingResults = synchronized(primary as Map<*, *>) {
            HashMap<Any?, Any?>(primary as Map<Any?, Any?>)
        }
        val pendingTasks = synchronized(secondary as Map<*, *>) {
            HashMap<Any?, Any?>(secondary as Map<Any?, Any?>)
        }
        for ((key, value) in pendingResults) {
            if (!force && !(value as Boolean)) {
                continue
            }
            (key as BasePendingResult<*>).forceFailureUnlessReady(status)
        }
        for ((key, value) in pendingTasks) {
            if (!force && !(value as Boolean)) {
                continue
            }
            (key as TaskSource).trySetError(StatusException(status))
        }
    }

    /**
     * General form. The caller's kind selects behaviour, and the two objects go straight into the
     * slots.
     */
    constructor(primary: Any?, kind: Int, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Takes the slots in a different argument order from the three-argument constructor.
     */
    constructor(secondary: Any?, primary: Any?, kind: Int, reversed: Boolean) {
        this.kind = kind
        this.secondary = secondary
        this.primary = primary
    }

    /**
     * Kind 7. secondary starts as an AtomicLong holding -1, and primary is an ApiClient with
     * mlkit:vision logging options and default settings.
     */
    constructor(context: Context) {
        kind = 7
        secondary = AtomicLong(-1L)
        val options = LoggingOptions("mlkit:vision")
        val settings = ClientSettings.DEFAULT
        primary = ApiClient(context, null, ApiClient.API, options, settings)
    }

    /**
     * Kind only; both slots stay null.
     */
    constructor(kind: Int, empty: Boolean) {
        this.kind = kind
    }

    /**
     * Kind 22. Keeps the name in secondary and the value source in primary.
     */
    constructor(name: String, source: ValueSource, settings: ConfigHolder) {
        kind = 22
        secondary = name
        primary = source
    }

    /**
     * Kind 9. A new Tracker and the host are stored before Bootstrap.ensureInitialized runs.
     */
    constructor(host: ComponentHost) {
        kind = 9
        secondary = Tracker()
        primary = host
        Bootstrap.ensureInitialized()
    }

    /**
     * Kind 26, the form that handleShareCall expects.
     */
    constructor(sharer: ShareHandler, manager: ShareResultManager) {
        kind = 26
        primary = sharer
        secondary = manager
    }

    /**
     * Kind 5. This holder is published to the channel as its handler only after both slots are
     * set.
     */
    constructor(binding: PluginBinding, channel: MessageChannel) {
        kind = 5
        primary = binding
        secondary = channel
        channel.handler = TaggedCallback(21, this)
    }

    /**
     * Kind 21 leaves both slots null. Kind 24 gets two synchronized WeakHashMaps, whose keys can
     * vanish once unreachable. Every other kind gets a ReentrantLock and an insertion-ordered
     * LinkedHashMap.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            21 -> {}
            24 -> {
                primary = Collections.synchronizedMap(WeakHashMap<Any, Any>())
                secondary = Collections.synchronizedMap(WeakHashMap<Any, Any>())
            }
            else -> {
                primary = ReentrantLock()
                secondary = LinkedHashMap<Any, Any>()
            }
        }
    }

    /**
     * Kind 18. The inner kind 14 holder takes the default branch of the kind-only constructor, so
     * it carries a ReentrantLock and a LinkedHashMap.
     */
    constructor(backend: Backend) {
        kind = 18
        val inner = ServiceHolder(14)
        primary = backend
        secondary = inner
    }

    /**
     * Kind 2, used by captureBurst and setRepeatingRequest.
     */
    constructor(session: CameraCaptureSession, handlerHolder: SessionHandlerHolder) {
        kind = 2
        primary = session
        secondary = handlerHolder
    }

    /**
     * Kind 3, used by createCaptureSession.
     */
    constructor(device: CameraDevice, handlerHolder: DeviceHandlerHolder) {
        kind = 3
        primary = device
        secondary = handlerHolder
    }

    /**
     * Kind 0. Before the constructor returns, a CLOSED CameraStateInfo with no error is passed to
     * i on the state data held in secondary.
     */
    constructor(camera: androidx.camera.core.impl.x_2) {
        kind = 0
        primary = camera
        val stateData = androidx.lifecycle.b0_2()
        secondary = stateData
        stateData.i(CameraStateInfo(CameraStateType.CLOSED, null))
    }

    /**
     * Kind 4, used by getCameraCharacteristics, openCamera and the availability methods. primary
     * is null if the system has no camera service.
     */
    constructor(context: Context, cache: ManagerCache) {
        kind = 4
        primary = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager?
        secondary = cache
    }

    /**
     * Kind 10. primary may be null when the registry has no SessionQuirk.
     */
    constructor(name: String) {
        kind = 10
        primary = QuirkRegistry.INSTANCE.get(SessionQuirk::class.java) as SessionQuirk?
        secondary = TaggedCallback(23, name)
    }

    /**
     * Kind 15. primary stays null so that installationFile resolves the file on first use.
     */
    constructor(app: AppInstance) {
        kind = 15
        secondary = app
    }

    companion object {
        @JvmField
        var globalState: GlobalState? = null

        /**
         * Blocks until an exclusive FileLock on filesDir/generatefid.lock is held. It then returns
         * a kind 13 holder, with the channel in primary and the lock in secondary, ready for
         * releaseLock.
         */
        @JvmStatic
        fun acquireFileLock(context: Context): ServiceHolder? {
            var channel: FileChannel? = null
            var lock: FileLock? = null
            try {
                val file = File(context.filesDir, "generatefid.lock")
                channel = RandomAccessFile(file, "rw").channel
                lock = channel.lock()
                return ServiceHolder(channel, 13, lock)
            } catch (e: Throwable) {
                // IOException, any Error and OverlappingFileLockException are logged, and whatever
                // was already opened is released and closed before null is returned. Any other
                // throwable is rethrown without that cleanup.
                if (e !is IOException && e !is Error && e !is OverlappingFileLockException) {
                    throw e
                }
                Log.e(
                    "CrossProcessLock",
                    "encountered error while creating and acquiring the lock, ignoring",
                    e
                )
                if (lock != null) {
                    try {
                        lock.release()
                    } catch (ignored: IOException) {
                    }
                }
                if (channel != null) {
                    try {
                        channel.close()
                    } catch (ignored: IOException) {
                    }
                }
                return null
            }
        }
    }
}
