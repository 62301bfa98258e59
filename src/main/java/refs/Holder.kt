/*
 * A mutable box for one value of any type; it stays null until something assigns it.
 */
package refs

class Holder {
    var value: Any? = null
}
