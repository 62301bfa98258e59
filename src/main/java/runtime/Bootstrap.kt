package runtime

object Bootstrap {
    /**
     * Nothing in this library needs setting up first, so this may be called any number of times.
     */
    fun ensureInitialized() {
    }
}
