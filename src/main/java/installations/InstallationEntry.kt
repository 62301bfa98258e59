/*
 * An immutable installation record: an id, a registration status, the auth and refresh tokens,
 * token timing and an error text.
 */
package installations

data class InstallationEntry(
    val fid: String?,
    val registrationStatus: RegistrationStatus,
    val authToken: String?,
    val refreshToken: String?,
    val tokenCreationTime: Long,
    val expiresIn: Long,
    val fisError: String?
)
