// Stand-in for the auth library's obfuscated constant that callAuthService reads.
package com.google.android.gms.internal.auth

object j0_2 {
    const val b = 0
}
