// Stand-in for the camera library's obfuscated exception class: the error callAuthService throws
// when the auth service answers with a failure.
package androidx.camera.core.impl

class g0_2(message: String?) : Exception(message)
