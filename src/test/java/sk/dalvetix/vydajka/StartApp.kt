package sk.dalvetix.vydajka

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app under Robolectric as the launcher would and prints what the screen shows: the
 * open dialog's texts and buttons, or the URL that the WebView loaded. The test run leaves it out;
 * README.md tells how to run it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = launch().get()
        // Either outcome ends the wait: an open dialog (update or offline) or a loaded page.
        idleUntil { latestDialog()?.isShowing == true || activity.loadedUrl != null }
        val dialog = latestDialog()
        if (dialog?.isShowing == true) {
            printTexts(dialog.window!!.decorView)
        } else {
            println("WebView: ${activity.loadedUrl}")
        }
    }

    private fun printTexts(view: View) {
        // Hidden views and everything under them are skipped, so a gone changelog or button isn't
        // printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
