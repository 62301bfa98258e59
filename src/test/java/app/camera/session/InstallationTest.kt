/*
 * Checks the ServiceHolder built from an AppInstance, which saves an InstallationEntry as JSON in
 * the app's files directory and reads it back. It also checks the static file lock helper, with
 * both running on Robolectric's application context. The file name is derived from the app's
 * persistence key, so different app names give different files. Reads expect a missing or
 * malformed file to yield an empty entry rather than an error. The lock test covers acquiring the
 * lock, refusing a second holder while it is held, and releasing it.
 */
package app.camera.session

import java.io.File

import appcore.AppInstance
import installations.InstallationEntry
import installations.RegistrationStatus

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InstallationTest {
    private val context = RuntimeEnvironment.getApplication()
    private val app = AppInstance(context, "[DEFAULT]")
    private val entry = InstallationEntry("fid-1", RegistrationStatus.ATTEMPT_MIGRATION, "auth", "refresh", 1700L, 3600L, "none")

    @Test
    fun savedInstallationIsReadBack() {
        val holder = ServiceHolder(app)
        val file = holder.installationFile
        // The path is PersistedInstallation.<persistenceKey>.json in filesDir. A second read must
        // return the same File instance, so the file is resolved once and kept.
        assertEquals(File(context.filesDir, "PersistedInstallation." + app.persistenceKey() + ".json"), file)
        assertSame(file, holder.installationFile)
        assertNotEquals(file, ServiceHolder(AppInstance(context, "other/app")).installationFile)

        // Stale content is written first, so the save has to replace it. The directory listing
        // afterwards shows that only this one file is left.
        file.writeText("old")
        holder.saveInstallation(entry)
        assertEquals(entry, holder.readInstallation())
        assertEquals(listOf(file.name), context.filesDir.list()!!.toList())
    }

    @Test
    fun missingMalformedAndLongFilesAreRead() {
        val holder = ServiceHolder(app)
        // A missing file and an unparsable file both read as this entry: null strings, zero times
        // and ATTEMPT_MIGRATION status.
        val empty = InstallationEntry(null, RegistrationStatus.ATTEMPT_MIGRATION, null, null, 0L, 0L, null)
        assertEquals(empty, holder.readInstallation())
        holder.installationFile.writeText("{not json")
        assertEquals(empty, holder.readInstallation())

        // A 40000-character error value checks that long string fields are read back whole.
        val longError = "e".repeat(40000)
        holder.installationFile.writeText("{\"Fid\":\"f\",\"FisError\":\"$longError\"}")
        assertEquals(longError, holder.readInstallation().fisError)
    }

    @Test
    fun deletedAppFailsItsCheck() {
        // After the app is deleted, both resolving the file and saving are expected to throw
        // IllegalStateException.
        app.delete()
        val holder = ServiceHolder(app)
        assertThrows(IllegalStateException::class.java) { holder.installationFile }
        assertThrows(IllegalStateException::class.java) { holder.saveInstallation(entry) }
    }

    @Test
    fun fileLockIsHeldUntilReleased() {
        // primary holds the FileChannel and secondary the exclusive FileLock on generatefid.lock.
        // A second acquire while the lock is held returns null and leaves the first lock valid.
        val holder = ServiceHolder.acquireFileLock(context)!!
        val channel = holder.primary as java.nio.channels.FileChannel
        val lock = holder.secondary as java.nio.channels.FileLock
        assertTrue(lock.isValid && !lock.isShared)
        assertNull(ServiceHolder.acquireFileLock(context))
        assertTrue(lock.isValid)

        holder.releaseLock()
        assertFalse(lock.isValid)
        assertFalse(channel.isOpen)

        // Replacing the lock file with a directory makes opening it fail, and acquireFileLock
        // reports that as null rather than throwing.
        File(context.filesDir, "generatefid.lock").delete()
        File(context.filesDir, "generatefid.lock").mkdir()
        assertNull(ServiceHolder.acquireFileLock(context))
    }
}
