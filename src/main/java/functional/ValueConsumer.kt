/*
 * Accepts one value at a time, which may be null, and returns nothing.
 */
package functional

interface ValueConsumer {
    fun accept(value: Any?)
}
