/*
 * Pairs a camera state with an optional error; data-class equality compares both of them.
 */
package core

data class CameraStateInfo(val type: CameraStateType, val error: Any?)
