/*
 * Robolectric tests of MainActivity with no server on app_url's port, where no update dialog
 * appears and the app URL loads, as the first test checks. They cover the first load, the progress
 * bar, the generated view bindings and the offline dialog that a main-frame error opens, with both
 * of its buttons.
 */
package sk.dalvetix.vydajka

import android.content.DialogInterface
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sk.dalvetix.vydajka.databinding.ActivityMainBinding
import sk.dalvetix.vydajka.databinding.DialogAppUpdateBinding
import sk.dalvetix.vydajka.databinding.DialogAppUpdateProgressBinding
import sk.dalvetix.vydajka.databinding.DialogOfflineBinding

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startWithoutUpdateServerLoadsAppUrl() {
        val activity = launch().get()
        // The URL is set only after the update check's thread posts back to the main looper, so
        // the test idles the looper instead of reading the URL at once.
        idleUntil { activity.loadedUrl != null }
        assertEquals(APP_URL, activity.loadedUrl)
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())

        val webView = activity.findViewById<WebView>(R.id.webView)!!
        val progressBar = activity.findViewById<View>(R.id.progressBar)!!
        assertTrue(webView.settings.javaScriptEnabled)
        // The shadow's client is called directly, which checks the progress bar's toggling without
        // a real page load.
        shadowOf(webView).webViewClient.onPageStarted(webView, APP_URL, null)
        assertEquals(View.VISIBLE, progressBar.visibility)
        shadowOf(webView).webViewClient.onPageFinished(webView, APP_URL)
        assertEquals(View.GONE, progressBar.visibility)
    }

    @Test
    fun bindingsInflateTheirLayouts() {
        val inflater = launch().get().layoutInflater
        val main = ActivityMainBinding.inflate(inflater)
        // root and getRoot() must give the same view, since callers of the ViewBinding interface
        // reach the root through getRoot().
        assertSame(main.root, main.getRoot())
        assertEquals(R.id.webView, main.webView.id)
        assertEquals(R.id.updateChangelog, DialogAppUpdateBinding.inflate(inflater).updateChangelog.id)
        assertEquals(R.id.progressTitle, DialogAppUpdateProgressBinding.inflate(inflater).progressTitle.id)
        assertEquals(R.id.offlineTitle, DialogOfflineBinding.inflate(inflater).offlineTitle.id)
    }

    @Test
    fun mainFrameErrorOpensOfflineDialog() {
        val activity = launch().get()
        idleUntil { activity.loadedUrl != null }
        val webView = activity.findViewById<WebView>(R.id.webView)!!
        val client = shadowOf(webView).webViewClient
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // Only isForMainFrame differs between the two requests, and the other answers are fixed,
        // so the client's filter is the one thing under test.
        fun request(mainFrame: Boolean) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(APP_URL)
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }

        client.onReceivedError(webView, request(mainFrame = false), error)
        // A subresource error leaves the app open without a dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())

        client.onReceivedError(webView, request(mainFrame = true), error)
        val dialog = latestDialog()!!
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.offline_badge), dialog.findViewById<TextView>(R.id.offlineBadge)!!.text)
        assertEquals(activity.getString(R.string.offline_title), dialog.findViewById<TextView>(R.id.offlineTitle)!!.text)
        assertEquals(activity.getString(R.string.offline_message), dialog.findViewById<TextView>(R.id.offlineMessage)!!.text)
        // Loading about:blank first means the URL check below can only pass if Retry reloaded
        // app_url.
        webView.loadUrl("about:blank")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { !dialog.isShowing }
        assertEquals(APP_URL, activity.loadedUrl)

        // A second main-frame error opens a new dialog, and its negative button finishes the
        // activity.
        client.onReceivedError(webView, request(mainFrame = true), error)
        latestDialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil { activity.isFinishing }
    }
}
