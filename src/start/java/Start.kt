import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import bookshop.BookshopServer
import com.lorlaro.mobile.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Starts the app in its host, Robolectric, as a phone would: the Application from the manifest,
 * then the launcher activity and each activity that the app starts after it, printing what each
 * screen shows. The bookshop's servers are the replacement in stubs/, serving the gating file
 * that -Dgating names. In the debug build, -Dpick names the picker's option to choose.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        // As on a phone, so that Retrofit hands its answers to the main thread.
        System.setProperty("java.vm.name", "Dalvik")
        val server = BookshopServer(File(System.getProperty("gating")))
        System.setProperty("bookshop.server", server.url)
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var toasts = 0
        while (intent != null) {
            println("== ${intent.component?.shortClassName} ${intent.extras?.keySet()?.associateWith { intent!!.extras?.get(it) } ?: ""}")
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(
                Class.forName(intent.component!!.className) as Class<Activity>, intent
            ).setup().get()
            settle()
            ShadowToast.shownToastCount().let { if (it > toasts) println("toast: ${ShadowToast.getTextOfLatestToast()}"); toasts = it }
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { show(it) }
            activity.findViewById<WebView?>(R.id.web)?.let { web ->
                println("web: ${shadowOf(web).lastLoadedUrl} headers ${shadowOf(web).lastAdditionalHttpHeaders}")
            }
            intent = shadowOf(app).nextStartedActivity
        }
        server.ageRangeLogs.forEach { println("logAgeRange: $it") }
        server.close()
    }

    private fun show(dialog: Dialog) {
        dialog.findViewById<TextView?>(androidx.appcompat.R.id.alertTitle)?.takeIf { it.text.isNotBlank() }?.let { println("dialog: ${it.text}") }
        dialog.findViewById<TextView?>(android.R.id.message)?.let { println("message: ${it.text}") }
        val alert = dialog as? AlertDialog ?: return
        alert.getButton(AlertDialog.BUTTON_POSITIVE)?.takeIf { it.text.isNotEmpty() }?.let { println("button: ${it.text}") }
        val list: ListView = alert.listView ?: return
        val items = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        items.forEachIndexed { i, item -> println("  $i. $item") }
        val pick = System.getProperty("pick").takeUnless { it.isNullOrEmpty() } ?: return
        val index = items.indexOfFirst { it == pick }.takeIf { it >= 0 } ?: pick.toInt()
        println("picked: ${items[index]}")
        list.performItemClick(list.adapter.getView(index, null, list), index, list.adapter.getItemId(index))
        settle()
    }

    /** Runs the main looper while the app's network calls and tasks come back. */
    private fun settle() = repeat(40) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
}
