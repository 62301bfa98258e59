// Stand-in for the auth library's obfuscated parcel helper: a nullable Parcelable is written as a
// presence flag and then its content.
package com.google.android.gms.internal.auth

import android.os.Parcel
import android.os.Parcelable

object g_2 {
    fun b(parcel: Parcel, value: Parcelable?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        }
    }

    fun <T> a(parcel: Parcel, creator: Parcelable.Creator<T>): T? {
        return if (parcel.readInt() == 0) null else creator.createFromParcel(parcel)
    }
}
