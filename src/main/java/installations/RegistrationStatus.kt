/*
 * The registration states an installation entry can hold; ATTEMPT_MIGRATION is the only constant.
 */
package installations

enum class RegistrationStatus {
    ATTEMPT_MIGRATION
}
