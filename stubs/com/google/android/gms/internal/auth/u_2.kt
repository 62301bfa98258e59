// Stand-in for the auth library's obfuscated proxy of the auth service.
package com.google.android.gms.internal.auth

import android.os.IBinder

class u_2(binder: IBinder, descriptor: String, flags: Int) : a_2(binder, descriptor), q0_2
