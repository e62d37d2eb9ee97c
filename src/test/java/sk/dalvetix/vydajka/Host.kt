package sk.dalvetix.vydajka

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog

// Helpers of the tests and of StartApp: the app as the launcher starts it, its main looper, and
// a server on app_url's port in place of the firm's update server.

const val APP_URL = "http://localhost:8765"

/**
 * setup() runs create, start and resume, so the update check from onCreate has begun when this
 * returns.
 */
fun launch(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

/** Runs the main looper, where the updater's thread posts its results, until [done] holds. */
fun idleUntil(done: () -> Boolean) {
    // 500 rounds of 10 ms give about five seconds. The sleep lets the updater's thread post, and
    // idle() runs only what is already queued.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

val MainActivity.loadedUrl: String?
    get() = shadowOf(findViewById<WebView>(R.id.webView)).lastLoadedUrl

fun latestDialog(): AlertDialog? = ShadowDialog.getLatestDialog() as AlertDialog?

/**
 * Sets the host's answers: whether the app may install packages (a static of Robolectric's that
 * outlives a test), and the downloaded archive as [archivePackage] signed by [signer].
 */
fun setUpHost(canInstall: Boolean = true, archivePackage: String = "sk.dalvetix.vydajka", signer: String = "a1b2") {
    val app = RuntimeEnvironment.getApplication()
    val pm = shadowOf(app.packageManager)
    fun signing(hex: String) = Shadow.newInstanceOf(SigningInfo::class.java).also {
        shadowOf(it).setSignatures(arrayOf(Signature(hex)))
    }
    pm.setCanRequestPackageInstalls(canInstall)
    // FileProvider keeps the roots that it read in a static, which outlives a test's data dir.
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
    // The installed app is signed by a1b2, the default archive signer, so only a changed signer
    // makes the two differ.
    pm.getInternalMutablePackageInfo(app.packageName).signingInfo = signing("a1b2")
    // Registered for the path the download writes to. Parsing the fake archive gives this info.
    pm.setPackageArchiveInfo(
        File(app.cacheDir, "updates/update.apk").path,
        PackageInfo().apply { packageName = archivePackage; signingInfo = signing(signer) },
    )
}

class UpdateServer : Closeable {
    /**
     * Same port as APP_URL, so one server at a time: each must be closed before the next binds.
     * Backlog 0 takes the system's default.
     */
    private val server = HttpServer.create(InetSocketAddress("localhost", 8765), 0).apply { start() }

    /**
     * Each path can be served once per server, since a second context for the same path throws.
     */
    fun serve(path: String, body: String, status: Int = 200) = apply {
        server.createContext(path) { exchange ->
            val bytes = body.toByteArray()
            // The length is counted in bytes, since "ý" takes two. A length of 0, as for an empty
            // body, sends a chunked reply with no data.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    /** Serves an update manifest for versionCode [code], with [extra] JSON members. */
    fun manifest(code: Int = 12, extra: String = "") =
        serve("/version.json", """{"versionCode":$code,"versionName":"1.0.11","changelog":" Opravy chýb "$extra}""")

    /**
     * A delay of 0 frees the port at once for the next test.
     */
    override fun close() = server.stop(0)
}
