/*
 * Robolectric tests of the update check: each test binds a fresh UpdateServer on app_url's port,
 * sets what /version.json returns, launches MainActivity and reads the dialog or URL that follows.
 * A manifest with versionCode 12 opens the update dialog, versionCode 11 loads the app at once,
 * and the force and test members change the dialog's buttons and behaviour.
 */
package sk.dalvetix.vydajka

import android.content.DialogInterface
import android.provider.Settings
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    private var server = UpdateServer()

    @After
    fun stopServer() = server.close()

    private fun launchUntilDialog(): MainActivity {
        val activity = launch().get()
        // launch() returns before the check's thread answers, so this idles until the dialog
        // appears.
        idleUntil { latestDialog()?.isShowing == true }
        return activity
    }

    private fun text(id: Int) = latestDialog()!!.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun newerVersionOpensUpdateDialogAndLaterLoadsApp() {
        server.manifest()
        val activity = launchUntilDialog()
        assertEquals(activity.getString(R.string.update_available_title), text(R.id.updateTitle))
        assertEquals(activity.getString(R.string.update_version_badge, "1.0.11"), text(R.id.updateVersionBadge))
        assertEquals(activity.getString(R.string.update_available_message, "1.0.11", "1.0.10"), text(R.id.updateMessage))
        // The manifest's changelog " Opravy chýb " is shown trimmed.
        assertEquals("Opravy chýb", text(R.id.updateChangelog))
        assertEquals(View.VISIBLE, latestDialog()!!.findViewById<View>(R.id.updateChangelogScroll)!!.visibility)
        // No page loads while the dialog waits for the user; the negative button below is what
        // loads it.
        assertEquals(null, activity.loadedUrl)

        latestDialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil { activity.loadedUrl != null }
        assertEquals(APP_URL, activity.loadedUrl)
    }

    @Test
    fun blankChangelogIsHidden() {
        // This extra repeats the changelog key after the default one, and the test expects the
        // later, blank value to win and hide the scroll view.
        server.manifest(extra = ""","changelog":"  """")
        launchUntilDialog()
        assertEquals(View.GONE, latestDialog()!!.findViewById<View>(R.id.updateChangelogScroll)!!.visibility)
    }

    @Test
    fun forcedUpdateCannotBeDeclined() {
        server.manifest(extra = ""","force":true""")
        launchUntilDialog()
        val dialog = latestDialog()!!
        assertFalse(shadowOf(dialog).isCancelable)
        // A forced update still has a negative button, but it is hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
    }

    @Test
    fun sameVersionLoadsAppAtOnce() {
        server.manifest(code = 11)
        val activity = launch().get()
        idleUntil { activity.loadedUrl != null }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }

    @Test
    fun unreadableManifestLoadsApp() {
        server.serve("/version.json", "<html>Výdajka</html>")
        // Two passes: first an HTML body that is not JSON, then a 404 from the fresh server; both
        // must load the app and show no dialog.
        repeat(2) {
            val activity = launch().get()
            idleUntil { activity.loadedUrl != null }
            assertEquals(APP_URL, activity.loadedUrl)
            server.close()
            server = UpdateServer() // serves nothing: 404
        }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }

    @Test
    fun testModeOpensTestDialogAndStartsDownload() {
        server.manifest(extra = ""","test":true""")
        setUpHost(canInstall = false)
        // No button is clicked here: the test-mode dialog starts the download itself.
        val activity = launchUntilDialog()
        assertEquals(activity.getString(R.string.update_test_title), text(R.id.updateTitle))
        assertEquals(activity.getString(R.string.update_test_message, "1.0.11"), text(R.id.updateMessage))
        assertEquals(activity.getString(android.R.string.ok), latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).text)
        // Without the install permission, the download asks for it first.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).nextStartedActivity.action)
    }
}
