/*
 * A mutable builder for InstallationEntry; the fields start as null or zero, and build copies them
 * into an immutable entry.
 */
package records

import installations.InstallationEntry
import installations.RegistrationStatus

class EntryBuilder {
    var fid: String? = null
    var authToken: String? = null
    var refreshToken: String? = null
    var tokenCreationTime = 0L
    var expiresIn = 0L
    var fisError: String? = null
    private lateinit var registrationStatus: RegistrationStatus

    fun setRegistrationStatus(status: RegistrationStatus) {
        registrationStatus = status
    }

    /**
     * Throws UninitializedPropertyAccessException unless setRegistrationStatus was called first.
     */
    fun build(): InstallationEntry {
        return InstallationEntry(fid, registrationStatus, authToken, refreshToken, tokenCreationTime, expiresIn, fisError)
    }
}
