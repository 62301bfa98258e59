// Stand-in for the lifecycle library's obfuscated observable state: i sets the value, which can
// be read back.
package androidx.lifecycle

class b0_2 {
    var value: Any? = null
        private set

    fun i(value: Any?) {
        this.value = value
    }
}
