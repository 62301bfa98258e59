// Stand-in for the auth library's obfuscated binder proxy base: [c] is the interface descriptor,
// [e] transacts and gives the reply once its exception has been read.
package com.google.android.gms.internal.auth

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

open class a_2(private val binder: IBinder, @JvmField val c: String) : IInterface {
    override fun asBinder(): IBinder = binder

    fun e(data: Parcel, code: Int): Parcel {
        val reply = Parcel.obtain()
        try {
            binder.transact(code, data, reply, 0)
            reply.readException()
        } catch (e: RuntimeException) {
            reply.recycle()
            throw e
        } finally {
            data.recycle()
        }
        return reply
    }
}
