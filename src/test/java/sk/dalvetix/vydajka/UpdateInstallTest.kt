/*
 * Robolectric tests of downloading and installing an update: each test starts a server with the
 * versionCode 12 manifest and two packages, sets the host's install permission and archive answers
 * through setUpHost, and drives MainActivity from Update now to the outcome. A good download ends
 * in an ACTION_VIEW installer intent. A wrong package, wrong signer or server error ends in a
 * failure toast, and without the install permission the flow detours through the system settings
 * and continues in onResume.
 */
package sk.dalvetix.vydajka

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateInstallTest {
    /**
     * Its bytes are only compared after the download; the package name and signer the app sees
     * come from setUpHost's archive info.
     */
    private val apk = "PK fake update package"

    private fun server(extra: String = "") =
        UpdateServer().manifest(extra = extra).serve("/vydajka.apk", apk).serve("/broken.apk", "", 500)

    private fun updateNow(activity: MainActivity) {
        idleUntil { latestDialog()?.isShowing == true }
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Either a toast or a started activity ends the wait, since failures end in a toast while
        // successes and the permission detour end in an activity.
        idleUntil { ShadowToast.getLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null }
    }

    @Test
    fun updateNowDownloadsAndOpensInstaller() = server().use {
        setUpHost()
        val controller = launch()
        val activity = controller.get()
        updateNow(activity)
        val progress = latestDialog()!!
        // The progress dialog's texts are read only after the installer intent appears, when the
        // download has reached 100% and the dialog is closed.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(activity.getString(R.string.update_downloading_message, "1.0.11"), progress.findViewById<TextView>(R.id.progressMessage)!!.text.toString())
        assertEquals(activity.getString(R.string.update_progress_percent, 100), progress.findViewById<TextView>(R.id.progressPercent)!!.text.toString())
        assertFalse(progress.isShowing)
        assertEquals(apk, File(activity.cacheDir, "updates/update.apk").readText())
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The file is shared through the app's FileProvider under the updates path, matching the
        // cache file checked above.
        assertEquals("content://sk.dalvetix.vydajka.fileprovider/updates/update.apk", intent.dataString)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // Back from the installer, nothing is installed again.
        controller.pause().resume()
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun rejectedOrFailedDownloadLoadsAppUnlessForced() {
        // Each case is a manifest extra, an archive package and an archive signer. setUpHost signs
        // the installed app as a1b2, so c3d4 is a mismatch, and the last case pairs a mismatch
        // with force.
        val cases = listOf(
            Triple("", "sk.other.app", "a1b2"), // another package
            Triple("", "sk.dalvetix.vydajka", "c3d4"), // another signer
            Triple(""","apkUrl":"$APP_URL/broken.apk"""", "sk.dalvetix.vydajka", "a1b2"), // server error
            Triple(""","force":true""", "sk.dalvetix.vydajka", "c3d4"),
        )
        // use closes each case's server before the next one binds port 8765.
        for ((extra, archivePackage, signer) in cases) server(extra).use {
            // Reset so the wait below sees this case's toast and not an earlier one.
            ShadowToast.reset()
            setUpHost(archivePackage = archivePackage, signer = signer)
            val activity = launch().get()
            updateNow(activity)
            idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.update_download_failed) }
            assertEquals(if ("force" in extra) null else APP_URL, activity.loadedUrl)
            // A forced update offers the update again.
            if ("force" in extra) assertEquals(activity.getString(R.string.update_now), latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).text)
        }
    }

    @Test
    fun testModeCommitsInstallerSession() = server(""","test":true""").use {
        // With install permission, test mode reaches the installer session with no button click.
        setUpHost()
        val activity = launch().get()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // The committed session reports its status back to MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(activity.getString(R.string.update_test_installing), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutPermissionOpensSettingsAndDownloadsOnResume() = server().use {
        setUpHost(canInstall = false)
        val controller = launch()
        val activity = controller.get()
        updateNow(activity)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:sk.dalvetix.vydajka", settings.dataString)
        assertEquals(activity.getString(R.string.update_allow_install), ShadowToast.getTextOfLatestToast())

        // Granting the permission and resuming lets onResume pick up the pending download.
        setUpHost()
        controller.pause().resume()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun permissionLostDuringDownloadInstallsOnResume() = server().use {
        setUpHost()
        val controller = launch()
        val activity = controller.get()
        idleUntil { latestDialog()?.isShowing == true }
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The permission is taken away right after the click, while the download runs, so the
        // check after the download sends the user to settings.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(false)
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).nextStartedActivity.action)

        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        controller.pause().resume()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // The same installer as without the detour: an update installs through the system's installer.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }
}
