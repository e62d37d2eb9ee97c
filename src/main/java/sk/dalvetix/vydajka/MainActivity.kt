/*
 * Shows the web app at app_url in a WebView, but only once AppUpdateChecker invokes the loadApp
 * callback it receives in onCreate, so the update check runs first and decides when the page
 * loads. The WebView client shows the progress bar while a page loads. When the main page fails,
 * it opens a non-cancelable offline dialog whose Retry button calls loadApp again and whose close
 * button finishes the activity. onResume hands control back to the checker on each return to the
 * screen.
 */
package sk.dalvetix.vydajka

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import sk.dalvetix.vydajka.databinding.ActivityMainBinding
import sk.dalvetix.vydajka.databinding.DialogOfflineBinding

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    private lateinit var updateChecker: AppUpdateChecker

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.webView.settings.javaScriptEnabled = true
        // Set before the checker starts, so the first load's events already reach this client.
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                binding.progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                binding.progressBar.visibility = View.GONE
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Len chyba hlavnej stránky znamená, že webová aplikácia je nedostupná.
                if (request.isForMainFrame) showOfflineDialog()
            }
        }

        updateChecker = AppUpdateChecker(this) { loadApp() }
        updateChecker.checkOnLaunch()
    }

    override fun onResume() {
        super.onResume()
        // Also runs right after onCreate on first launch, not only on returns from other screens.
        updateChecker.onResumeRetryInstall()
    }

    private fun loadApp() {
        binding.webView.loadUrl(getString(R.string.app_url))
    }

    private fun showOfflineDialog() {
        val offline = DialogOfflineBinding.inflate(layoutInflater)
        // Each error builds a new dialog from a fresh binding, and setCancelable(false) leaves
        // Retry and close as the only ways out.
        MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Dalvetix_MaterialAlertDialog)
            .setView(offline.root)
            .setCancelable(false)
            .setPositiveButton(R.string.retry) { _, _ -> loadApp() }
            .setNegativeButton(R.string.offline_close) { _, _ -> finish() }
            .show()
    }
}
