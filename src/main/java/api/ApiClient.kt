/*
 * Holds what a client is built from: a context, an optional account, a service holder, logging
 * options and settings.
 */
package api

import android.content.Context

import app.camera.session.ServiceHolder
import gmsapi.ClientSettings
import telemetry.LoggingOptions

class ApiClient(
    val context: Context,
    val account: Any?,
    val api: ServiceHolder,
    val options: LoggingOptions,
    val settings: ClientSettings
) {
    companion object {
        @JvmField
        val API = ServiceHolder(6, true)
    }
}
