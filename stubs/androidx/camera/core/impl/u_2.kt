// Stand-in for the plugin host's obfuscated method call: the method name [M], its arguments [L],
// and [p], the argument of a key when the arguments are a Map.
package androidx.camera.core.impl

class u_2(@JvmField val M: String, @JvmField val L: Any?) {
    fun p(key: String): Any? = (L as Map<*, *>)[key]
}
