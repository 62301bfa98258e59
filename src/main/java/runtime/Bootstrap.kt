package runtime

import java.util.concurrent.atomic.AtomicBoolean

object Bootstrap {
    private val initialized = AtomicBoolean()

    fun ensureInitialized() {
        initialized.compareAndSet(false, true)
    }
}
