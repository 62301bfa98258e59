// Stand-in for the camera library's obfuscated camera type that kind 0 holds (type only).
package androidx.camera.core.impl

class x_2
