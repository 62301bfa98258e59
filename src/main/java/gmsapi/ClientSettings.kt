/*
 * A settings class with no fields; DEFAULT is a single instance shared by every caller.
 */
package gmsapi

class ClientSettings {
    companion object {
        @JvmField
        val DEFAULT = ClientSettings()
    }
}
