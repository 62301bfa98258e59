package appcore

import android.content.Context

import java.util.Base64
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One named app of the process. Its persistence key encodes the name so that it is safe in a file
 * name and different for each name.
 */
class AppInstance(val applicationContext: Context, private val name: String) {
    private val deleted = AtomicBoolean()

    fun persistenceKey(): String {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(name.toByteArray(Charsets.UTF_8))
    }

    fun delete() {
        deleted.set(true)
    }

    fun checkNotDeleted() {
        check(!deleted.get()) { "AppInstance was deleted" }
    }
}
