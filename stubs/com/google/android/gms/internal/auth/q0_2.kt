// Stand-in for the auth library's obfuscated auth service interface.
package com.google.android.gms.internal.auth

import android.os.IInterface

interface q0_2 : IInterface
