// Stand-in for the remote auth service, which can't run here: a Binder that answers transaction
// code 2 with the reply Bundle it is given, and keeps the account and extras it received.
package com.google.android.gms.internal.auth

import android.os.Binder
import android.os.Bundle
import android.os.Parcel

class AuthServiceStandIn(private val reply: Bundle?) : Binder() {
    var account: String? = null
    var extras: Bundle? = null

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != 2) {
            return super.onTransact(code, data, reply, flags)
        }
        data.enforceInterface("com.google.android.auth.IAuthManagerService")
        account = data.readString()
        extras = g_2.a(data, Bundle.CREATOR)
        reply!!.writeNoException()
        g_2.b(reply, this.reply)
        return true
    }
}
