/*
 * get returns the first quirk that is an instance of the given class; INSTANCE holds no quirks, so
 * it always returns null.
 */
package quirks

class QuirkRegistry(private val quirks: List<Any>) {
    fun get(quirkClass: Class<*>): Any? {
        return quirks.firstOrNull { quirkClass.isInstance(it) }
    }

    companion object {
        @JvmField
        val INSTANCE = QuirkRegistry(emptyList())
    }
}
