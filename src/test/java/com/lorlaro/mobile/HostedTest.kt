/*
 * Base for the hosted tests. Before each test a fresh gating file is written, a BookshopServer
 * reading it is started, and its url is put in the bookshop.server system property; after the test
 * both are undone. Tests may rewrite the gating file before launch, which starts SplashActivity
 * and then the MainActivity it asked for. settle and the query helpers read what the app left in
 * Robolectric's shadows.
 */
package com.lorlaro.mobile

import android.app.Application
import android.content.Context
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import bookshop.BookshopServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView

/** The app in its host: the bookshop replacement server in front, the launcher to start it. */
@RunWith(RobolectricTestRunner::class)
abstract class HostedTest {
    @get:Rule val folder = TemporaryFolder()
    lateinit var server: BookshopServer
    lateinit var gating: java.io.File
    lateinit var controller: ActivityController<MainActivity>
    val app: Application get() = RuntimeEnvironment.getApplication()
    val home = "https://www.bookshop.example/?tbapp=1"

    @Before fun startServer() {
        gating = folder.newFile()
        // Minimum 60 with no age check is a gate the app passes, so tests that do not care about
        // gating see the website.
        gating(60, false)
        server = BookshopServer(gating)
        System.setProperty("bookshop.server", server.url)
    }

    @After fun stopServer() {
        server.close()
        System.clearProperty("bookshop.server")
    }

    /**
     * restricted is pasted between the brackets as written, so "59, 60" gives [59, 60] and the
     * default gives an empty list.
     */
    fun gating(minimum: Int, ageRestricted: Boolean, restricted: String = "") = gating.writeText(
        """{"minimum_version": $minimum, "restricted_versions": [$restricted], "age_restricted": $ageRestricted}"""
    )

    /** Saves the debug picker's choice, as SplashActivity does. */
    fun pick(option: DebugAgeSignalOption) = app.getSharedPreferences("debug_prefs", Context.MODE_PRIVATE)
        .edit().putString("debug_age_signal_option", option.name).commit()

    /** Starts the launcher activity and the MainActivity it opens, and lets its checks come back. */
    fun launch(): MainActivity {
        // Setting up the splash queues the MainActivity start; openMain takes that intent from the
        // queue.
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        return openMain()
    }

    /** Starts the MainActivity that was last asked for, and lets its checks come back. */
    fun openMain(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val main = controller.get()
        // Returns once a page has loaded or a dialog such as an update or age prompt shows, or
        // when settle runs out.
        settle { loaded(main) != null || dialog() != null }
        return main
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles the main looper up to 100 times, sleeping 20 ms between rounds so other threads can
     * post back, about two seconds in all. It stops early once until holds; the default never
     * holds, so every round runs.
     */
    fun settle(until: () -> Boolean = { false }) {
        repeat(100) {
            idle()
            if (until()) return
            Thread.sleep(20)
        }
    }

    fun web(main: MainActivity): ShadowWebView = shadowOf(main.findViewById<WebView>(R.id.web))
    fun loaded(main: MainActivity): String? = web(main).lastLoadedUrl
    /**
     * Only a dialog still showing counts, so a dismissed one from an earlier launch reads as null.
     */
    fun dialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }
    fun message(): String? = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}
