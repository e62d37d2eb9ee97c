/*
 * Runs an in-app update check: on launch it fetches a JSON version manifest on a background
 * thread, then either lets the app load or shows an update dialog. Accepting the update, or any
 * manifest marked test, downloads the APK into the cache, checks its package name and signers
 * against the installed app, and hands it to the system installer. A single-thread executor does
 * all network work, and every result returns to the UI thread through runOnUiThread. When
 * installing from unknown sources is not allowed, the pending version or file is stored, and the
 * host must call onResumeRetryInstall on resume to continue.
 */
package sk.dalvetix.vydajka

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.BufferedInputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * The host calls checkOnLaunch once; onAllowAppLoad runs when the update flow steps aside: no
 * manifest, no newer version, the user declines, or a non-forced download fails.
 */
class AppUpdateChecker(
    private val activity: AppCompatActivity,
    private val onAllowAppLoad: () -> Unit,
) {
    /**
     * Parsed manifest entry. force makes the dialog non-cancelable with no "later" button and
     * re-shows it after a failed download; test shows the dialog whatever the version, starts
     * downloading at once and installs through a PackageInstaller session.
     */
    data class RemoteVersion(
        val versionCode: Int,
        val versionName: String,
        val apkUrl: String,
        val force: Boolean,
        val test: Boolean,
        val changelog: String,
    )

    /**
     * One thread, so the manifest fetch and the APK downloads run one after another, never
     * concurrently, and always off the main thread.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * These three fields carry work across the trip to the unknown-sources settings screen, which
     * onResumeRetryInstall resumes.
     */
    private var pendingApkFile: File? = null
    private var pendingAllowSameVersion = false
    private var pendingRemote: RemoteVersion? = null
    /**
     * Non-null only while the progress dialog is shown; progress updates posted after dismissal
     * hit the null-safe calls and do nothing.
     */
    private var progressDialog: AlertDialog? = null
    private var progressBar: ProgressBar? = null
    private var progressPercent: TextView? = null

    fun checkOnLaunch() {
        executor.execute {
            val remote = fetchRemoteVersion()
            activity.runOnUiThread {
                // The fetch can take up to the timeouts, so the activity may be closing by the
                // time the result arrives; showing a dialog then would fail.
                if (activity.isFinishing) return@runOnUiThread
                if (remote == null) {
                    allowAppLoad()
                    return@runOnUiThread
                }
                // Updater sa zobrazí, keď je remote verzia novšia alebo je aktívny test režim.
                when {
                    // Example: installed VERSION_CODE 12, manifest 13 gives the normal dialog;
                    // manifest 12 with test true gives the test dialog and the download starts at
                    // the same time.
                    remote.versionCode > BuildConfig.VERSION_CODE || remote.test ->
                        if (remote.test) {
                            showUpdateDialog(remote, isTest = true)
                            startDownload(remote)
                        } else {
                            showUpdateDialog(remote, isTest = false)
                        }
                    else -> allowAppLoad()
                }
            }
        }
    }

    private var updateUiActive = false

    private fun allowAppLoad() {
        if (updateUiActive) {
            updateUiActive = false
        }
        onAllowAppLoad()
    }

    private fun applyBlankUpdateBackdrop(dialog: AlertDialog) {
        // Dialógy updatera nestmavujú obsah pod sebou.
        dialog.window?.setDimAmount(0f)
    }

    /**
     * Any exception, such as a network failure, an HTTP error thrown by inputStream, malformed
     * JSON or a missing versionCode, yields null, and checkOnLaunch then lets the app load.
     */
    private fun fetchRemoteVersion(): RemoteVersion? =
        try {
            // The timestamp query parameter makes each request URL unique so intermediate caches
            // cannot serve an old manifest.
            val connection = URL(activity.getString(R.string.update_manifest_url) + "?_=" + System.currentTimeMillis())
                .openConnection() as HttpURLConnection
            connection.connectTimeout = 12_000
            connection.readTimeout = 12_000
            connection.requestMethod = "GET"
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("Cache-Control", "no-cache")
            connection.inputStream.bufferedReader().use { reader ->
                val json = JSONObject(reader.readText())
                // When the manifest has no apkUrl, the string resource URL is used; either way it
                // goes through resolveUrl.
                val apkUrl = json.optString("apkUrl", activity.getString(R.string.update_apk_url))
                RemoteVersion(
                    versionCode = json.getInt("versionCode"),
                    versionName = json.optString("versionName", remoteFallbackName(json.getInt("versionCode"))),
                    apkUrl = resolveUrl(apkUrl),
                    force = json.optBoolean("force", false),
                    test = json.optBoolean("test", false),
                    changelog = json.optString("changelog", ""),
                )
            }
        } catch (e: Exception) {
            null
        }

    /**
     * Example: versionCode 42 without versionName shows as "build 42".
     */
    private fun remoteFallbackName(code: Int): String = "build $code"

    /**
     * Relative paths are appended to app_url with a slash, e.g. "files/app.apk" becomes app_url +
     * "/files/app.apk"; no slash trimming is done, so a leading slash gives a double slash.
     */
    private fun resolveUrl(raw: String): String =
        if (raw.startsWith("http://") || raw.startsWith("https://")) {
            raw
        } else {
            activity.getString(R.string.app_url) + "/" + raw
        }

    private fun showUpdateDialog(remote: RemoteVersion, isTest: Boolean) {
        if (activity.isFinishing) return
        updateUiActive = true

        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_app_update, null)
        val title = view.findViewById<TextView>(R.id.updateTitle)
        val badge = view.findViewById<TextView>(R.id.updateVersionBadge)
        val message = view.findViewById<TextView>(R.id.updateMessage)
        val changelogScroll = view.findViewById<android.view.View>(R.id.updateChangelogScroll)
        val changelog = view.findViewById<TextView>(R.id.updateChangelog)

        title.setText(if (isTest) R.string.update_test_title else R.string.update_available_title)
        badge.text = activity.getString(R.string.update_version_badge, remote.versionName)
        message.text = if (isTest) {
            activity.getString(R.string.update_test_message, remote.versionName)
        } else {
            activity.getString(R.string.update_available_message, remote.versionName, BuildConfig.VERSION_NAME)
        }

        if (remote.changelog.isNotBlank()) {
            changelog.text = remote.changelog.trim()
            changelogScroll.visibility = android.view.View.VISIBLE
        } else {
            changelogScroll.visibility = android.view.View.GONE
        }

        // Back and outside taps close the dialog only for an optional, non-test update.
        val dialogBuilder = MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Dalvetix_MaterialAlertDialog)
            .setView(view)
            .setCancelable(!remote.force && !isTest)

        // Captured by both listeners: the positive click sets it before the dialog's automatic
        // dismissal fires, so the dismiss listener does not also let the app load.
        var pendingDownload = false
        if (isTest) {
            // In test mode the download is already running, so OK only closes the dialog.
            dialogBuilder.setPositiveButton(android.R.string.ok, null)
        } else {
            dialogBuilder.setPositiveButton(R.string.update_now) { _, _ ->
                pendingDownload = true
                startDownload(remote)
            }
            if (!remote.force) {
                dialogBuilder.setNegativeButton(R.string.update_later, null)
            }
        }

        val dialog = dialogBuilder.create()
        // Reached by "later", back or an outside tap on an optional update; forced and test flows
        // keep the app blocked here and rely on the download outcome instead.
        dialog.setOnDismissListener {
            if (pendingDownload || isTest || remote.force) return@setOnDismissListener
            allowAppLoad()
        }
        dialog.show()
        applyBlankUpdateBackdrop(dialog)
    }

    private fun startDownload(remote: RemoteVersion) {
        // Without install permission nothing is downloaded; the version is parked in pendingRemote
        // and onResumeRetryInstall restarts the download after the user returns from settings.
        if (!canInstallPackages()) {
            pendingRemote = remote
            promptInstallPermission()
            Toast.makeText(activity, R.string.update_allow_install, Toast.LENGTH_LONG).show()
            return
        }
        pendingRemote = null

        showProgressDialog(remote)
        val downloadUrl = if (remote.test) {
            val cacheBust = System.currentTimeMillis().toString()
            remote.apkUrl + (if (remote.apkUrl.contains("?")) "&" else "?") + cacheBust
        } else {
            remote.apkUrl
        }

        executor.execute {
            try {
                val file = downloadApk(downloadUrl) { percent ->
                    activity.runOnUiThread {
                        progressBar?.progress = percent
                        progressPercent?.text = activity.getString(R.string.update_progress_percent, percent)
                    }
                }
                // A null file means the download was empty or failed the package and signer check.
                activity.runOnUiThread {
                    dismissProgressDialog()
                    if (file != null) {
                        Toast.makeText(
                            activity,
                            if (remote.test) R.string.update_test_installing else R.string.update_installing,
                            Toast.LENGTH_SHORT,
                        ).show()
                        // Test installs use the session path, chosen via allowSameVersion, so a
                        // build with the same version can be installed.
                        installApk(file, allowSameVersion = remote.test)
                    } else {
                        Toast.makeText(activity, R.string.update_download_failed, Toast.LENGTH_LONG).show()
                        // A forced update cannot be skipped, so the user gets the dialog again to
                        // retry; otherwise the app continues on the current version.
                        if (!remote.force) allowAppLoad() else showUpdateDialog(remote, isTest = false)
                    }
                }
            } catch (e: Exception) {
                activity.runOnUiThread {
                    dismissProgressDialog()
                    Toast.makeText(activity, R.string.update_download_failed, Toast.LENGTH_LONG).show()
                    if (!remote.force) allowAppLoad() else showUpdateDialog(remote, isTest = false)
                }
            }
        }
    }

    private fun showProgressDialog(remote: RemoteVersion) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_app_update_progress, null)
        val message = view.findViewById<TextView>(R.id.progressMessage)
        progressBar = view.findViewById(R.id.progressBar)
        progressPercent = view.findViewById(R.id.progressPercent)

        message.text = activity.getString(R.string.update_downloading_message, remote.versionName)
        progressBar?.progress = 0
        progressPercent?.text = activity.getString(R.string.update_progress_percent, 0)

        val dialog = MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Dalvetix_MaterialAlertDialog)
            .setView(view)
            .setCancelable(false)
            .create()
        dialog.show()
        applyBlankUpdateBackdrop(dialog)
        // Stored so dismissProgressDialog can close it from the download callbacks.
        progressDialog = dialog
    }

    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
        progressBar = null
        progressPercent = null
    }

    /**
     * Runs on the executor thread and lets network and I/O exceptions propagate to the catch in
     * startDownload.
     */
    private fun downloadApk(apkUrl: String, onProgress: (Int) -> Unit): File? {
        val dir = File(activity.cacheDir, "updates").apply { mkdirs() }
        val outFile = File(dir, "update.apk")
        // The fixed file name is reused, so a leftover from an earlier attempt is removed first
        // and never mistaken for the new download.
        if (outFile.exists()) outFile.delete()

        val connection = URL(apkUrl).openConnection() as HttpURLConnection
        connection.connectTimeout = 20_000
        connection.readTimeout = 120_000
        connection.requestMethod = "GET"
        connection.instanceFollowRedirects = true
        connection.setRequestProperty("Cache-Control", "no-cache")

        // This is -1 when the server sends no length; then no intermediate progress is reported,
        // only the final 100.
        val totalBytes = connection.contentLengthLong
        var lastProgress = -1
        BufferedInputStream(connection.inputStream).use { input ->
            outFile.outputStream().use { output ->
                val buffer = ByteArray(16 * 1024)
                var downloaded = 0L
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    downloaded += read
                    if (totalBytes > 0) {
                        // Example: total 2,000,000 bytes after ten 16 KiB reads (163,840 bytes)
                        // gives 8; the callback fires only when the whole percent changes, so at
                        // most 101 UI posts.
                        val percent = ((downloaded * 100) / totalBytes).toInt().coerceIn(0, 100)
                        if (percent != lastProgress) {
                            lastProgress = percent
                            onProgress(percent)
                        }
                    }
                }
                output.flush()
            }
        }
        onProgress(100)
        // Only a non-empty file that passes isOwnPackageArchive is returned; anything else becomes
        // null.
        return outFile.takeIf { it.exists() && it.length() > 0 && isOwnPackageArchive(it) }
    }

    @Suppress("DEPRECATION")
    private fun isOwnPackageArchive(file: File): Boolean {
        val pm = activity.packageManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val archive = pm.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNING_CERTIFICATES) ?: return false
            val installed = pm.getPackageInfo(activity.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            val archiveSigners = archive.signingInfo?.let {
                if (it.hasMultipleSigners()) it.apkContentsSigners else it.signingCertificateHistory
            }?.toSet() ?: return false
            val installedSigners = installed.signingInfo?.apkContentsSigners ?: return false
            archive.packageName == activity.packageName &&
                installedSigners.isNotEmpty() &&
                installedSigners.all { it in archiveSigners }
        } else {
            val archive = pm.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNATURES) ?: return false
            val installed = pm.getPackageInfo(activity.packageName, PackageManager.GET_SIGNATURES)
            val installedSigners = installed.signatures ?: return false
            archive.packageName == activity.packageName &&
                installedSigners.isNotEmpty() &&
                archive.signatures?.toSet() == installedSigners.toSet()
        }
    }

    private fun canInstallPackages(): Boolean =
        activity.packageManager.canRequestPackageInstalls()

    /**
     * Opens this app's unknown-sources toggle, falling back to the general security settings when
     * that screen cannot be started.
     */
    private fun promptInstallPermission() {
        val intent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${activity.packageName}"),
        )
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            activity.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
        }
    }

    private fun installApk(file: File, allowSameVersion: Boolean) {
        // The file is kept with its install mode so onResumeRetryInstall can retry once permission
        // is granted.
        if (!canInstallPackages()) {
            pendingApkFile = file
            pendingAllowSameVersion = allowSameVersion
            promptInstallPermission()
            Toast.makeText(activity, R.string.update_allow_install, Toast.LENGTH_LONG).show()
            return
        }

        // If the session install throws, the view-intent installer is tried; only when that also
        // fails does the user see an error.
        try {
            if (allowSameVersion) {
                installWithPackageInstaller(file)
            } else {
                installWithViewIntent(file)
            }
        } catch (e: Exception) {
            try {
                installWithViewIntent(file)
            } catch (e2: Exception) {
                Toast.makeText(activity, R.string.update_install_failed, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * FileProvider.getUriForFile throws unless a provider with authority "<package>.fileprovider"
     * exposes the cache updates folder; the read grant lets the installer open that content URI.
     */
    private fun installWithViewIntent(file: File) {
        val uri = FileProvider.getUriForFile(
            activity,
            "${activity.packageName}.fileprovider",
            file,
        )
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity.startActivity(intent)
    }

    /**
     * Streams the whole APK into a session, syncs it to disk and commits; the installer reports
     * the status through the PendingIntent, which opens MainActivity. sessionId as request code
     * keeps each session's intent distinct, and FLAG_MUTABLE on API 31+ lets the system add the
     * status extras.
     */
    private fun installWithPackageInstaller(file: File) {
        val installer = activity.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
            setAppPackageName(activity.packageName)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Forces the confirmation prompt on API 31+ instead of allowing a silent update.
                setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_REQUIRED)
            }
        }
        val sessionId = installer.createSession(params)
        installer.openSession(sessionId).use { session ->
            file.inputStream().use { input ->
                session.openWrite("", 0, file.length()).use { output ->
                    input.copyTo(output)
                    session.fsync(output)
                }
            }
            val intent = Intent(activity, MainActivity::class.java)
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
            val pendingIntent = PendingIntent.getActivity(activity, sessionId, intent, flags)
            session.commit(pendingIntent.intentSender)
        }
    }

    /**
     * A parked download takes priority over a parked file; startDownload clears pendingRemote
     * itself. The file is cleared only after an install is actually attempted, so without
     * permission both stay pending for the next resume.
     */
    fun onResumeRetryInstall() {
        val remote = pendingRemote
        if (remote != null && canInstallPackages()) {
            startDownload(remote)
            return
        }
        val file = pendingApkFile ?: return
        if (canInstallPackages() && file.exists()) {
            installApk(file, allowSameVersion = pendingAllowSameVersion)
            pendingApkFile = null
        }
    }
}
