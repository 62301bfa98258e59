/*
 * An exception that carries a Play services Status and uses the status's text as its message.
 */
package gmsapi

import com.google.android.gms.common.api.Status

class StatusException(val status: Status) : Exception(status.toString())
