/*
 * The camera states a CameraStateInfo can report; CLOSED is the only constant.
 */
package core

enum class CameraStateType {
    CLOSED
}
