/*
 * Covers MainActivity from launch onward: the gate checks it runs before loading the website, the
 * age check and its messages, deep links, back, progress and the camera permission result. Each
 * test shapes the gating file, the picked age option, the network state or the intent, launches
 * through HostedTest and then reads what the shadows recorded: the url loaded with its headers,
 * the message of the showing dialog, the latest toast and the next started activity. A blocked
 * launch shows as a dialog or toast with no url loaded.
 */
package com.lorlaro.mobile

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.R as AppCompatR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import unnamed.PermissionCodes
import unnamed.WebsiteJsInterface

class MainActivityTest : HostedTest() {

    @Test fun `the release launch opens MainActivity at once and the splash finishes`() {
        // Built with no intent and no picked option, the splash asks for MainActivity straight
        // away and shows no dialog.
        val splash = org.robolectric.Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
        assertNull(dialog())
    }

    @Test fun `once the gates pass the website loads with the app headers, settings and bridge`() {
        val main = launch()
        assertEquals(home, loaded(main))
        // Site loads carry these two headers; tbappversion gives the platform and the version
        // name.
        assertEquals(mapOf("tba" to "1", "tbappversion" to "android 2.3.9"), web(main).lastAdditionalHttpHeaders)
        val settings = main.findViewById<WebView>(R.id.web).settings
        // JavaScript and DOM storage are on for the site, while file access is off.
        assertTrue(settings.javaScriptEnabled && settings.domStorageEnabled)
        assertFalse(settings.allowFileAccess)
        assertTrue(web(main).getJavascriptInterface("lorlaroApp") is WebsiteJsInterface)
        // The "All" notification channel exists at default importance by the time the site loads.
        val channel = (app.getSystemService(NotificationManager::class.java)).getNotificationChannel("All")
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.importance)
    }

    @Test fun `an outdated or restricted version asks for an update and shows no website`() {
        // There are two ways to fail: a minimum of 61, or a minimum of 1 with 60 in the restricted
        // list. Since the default minimum of 60 passes, these cases put the app's version number
        // at 60.
        for ((minimum, restricted) in listOf(61 to "", 1 to "59, 60")) {
            gating(minimum, false, restricted)
            val main = launch()
            assertEquals("Update Required", dialog()!!.findViewById<android.widget.TextView>(AppCompatR.id.alertTitle)!!.text)
            assertNull(loaded(main))
            // The update button sends the user to the store through a market: link.
            dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals("market://details?id=com.lorlaro.mobile", shadowOf(main).nextStartedActivity.dataString)
        }
    }

    @Test fun `the update opens the store's web page when no app takes market links`() {
        gating(61, false)
        val main = launch()
        // With activity checking on, starting an intent that nothing resolves fails. Only the
        // https store page gets a resolver, so the market link fails and the app falls back to the
        // page.
        shadowOf(app).checkActivities(true)
        val page = "https://play.google.com/store/apps/details?id=com.lorlaro.mobile&hl=en"
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse(page)), ResolveInfo().apply { activityInfo = main.packageManager.getActivityInfo(main.componentName, 0) })
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(page, shadowOf(main).nextStartedActivity.dataString)
    }

    @Test fun `a server error, an empty body or no answer lets the app go on`() {
        // Three failures in turn: no gating file, an empty body and a closed server. Each launch
        // still ends on the home page, and the latest toast, read after the closed server, reports
        // the failed check.
        gating.delete()
        assertEquals(home, loaded(launch()))
        gating.writeText("")
        assertEquals(home, loaded(launch()))
        server.close()
        assertEquals(home, loaded(launch()))
        assertEquals("Failed to check app version", ShadowToast.getTextOfLatestToast())
    }

    @Test fun `without a connection the toast shows, and the checks run again once it is back`() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // A disconnected wifi network as the active one is what the app treats as offline: it
        // toasts and loads nothing.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        val main = launch()
        assertEquals("No internet connection. Please connect to the internet.", ShadowToast.getTextOfLatestToast())
        assertNull(loaded(main))
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // The activity hears this broadcast when connectivity changes, then runs its checks again
        // and loads the site.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        settle { loaded(main) != null }
        assertEquals(home, loaded(main))
        // The rerun also logs the Play Services status under the AGE tag.
        assertTrue(ShadowLog.getLogsForTag("AGE").any { it.msg.startsWith("Play Services status = ") })
    }

    @Test fun `a supervised under-age result shows under_aged and posts the age range`() {
        // age_restricted true turns on the age check, and the picked option decides the age signal
        // result the app gets.
        gating(60, true)
        pick(DebugAgeSignalOption.SUPERVISED_CHILD)
        val main = launch()
        assertEquals(main.getString(R.string.under_aged), message())
        assertNull(loaded(main))
        settle { server.ageRangeLogs.isNotEmpty() }
        // Gson reads JSON numbers as Double, hence 1.0 for the range id; exactly one log must have
        // been posted.
        val log = com.google.gson.Gson().fromJson(server.ageRangeLogs.single(), Map::class.java)
        assertEquals(mapOf("platform" to "Android", "idAgeRangeResponse" to 1.0,
            "deviceToken" to "android-dev-installId-1234", "key" to "YOUR_API_KEY"), log)
    }

    @Test fun `each age signal status and range is allowed or refused with its message`() {
        gating(60, true)
        // A null expectation means the site loads and no message shows; any other value is the
        // message shown, with nothing loaded.
        val allowed = null
        val underAged = R.string.under_aged
        // Read in pairs: an 18-to-18 range is allowed and an under-17 one refused. Pending
        // approval follows the age, while denied approval is refused even for an adult. Missing or
        // invalid bounds are refused, and an unknown status gets its own unconfirmed_age message.
        val cases = mapOf(
            DebugAgeSignalOption.VERIFIED_CHILD to allowed,
            DebugAgeSignalOption.NULL_STATUS_CHILD to allowed,
            DebugAgeSignalOption.SUPERVISED_ADULT to allowed,
            DebugAgeSignalOption.SUPERVISED_PENDING_ADULT to allowed,
            DebugAgeSignalOption.SUPERVISED_BOUND_18_18 to allowed,
            DebugAgeSignalOption.SUPERVISED_NO_AGE to underAged,
            DebugAgeSignalOption.SUPERVISED_PENDING_CHILD to underAged,
            DebugAgeSignalOption.SUPERVISED_BOUND_UNDER_17 to underAged,
            DebugAgeSignalOption.LOWER_ONLY_CHILD to underAged,
            DebugAgeSignalOption.SUPERVISED_INVALID_BOUNDS to underAged,
            DebugAgeSignalOption.SUPERVISED_DENIED_ADULT to underAged,
            DebugAgeSignalOption.UNKNOWN_ADULT to R.string.unconfirmed_age,
        )
        for ((option, expected) in cases) {
            pick(option)
            val main = launch()
            // The option name labels each assertion, so a failing case can be told apart.
            assertEquals(option.name, expected?.let { main.getString(it) }, message())
            assertEquals(option.name, if (expected == null) home else null, loaded(main))
        }
    }

    @Test fun `an age signals failure shows the message for its error code`() {
        gating(60, true)
        // Several error codes share a message. Play Services not found, an outdated Play Store and
        // outdated Play Services all give play_store_outdated. API, binding, transient and
        // internal errors all give internal_error_confirming_age.
        val cases = mapOf(
            DebugAgeSignalOption.ERROR_API_NOT_AVAILABLE to R.string.internal_error_confirming_age,
            DebugAgeSignalOption.ERROR_PLAY_STORE_NOT_FOUND to R.string.play_store_not_found,
            DebugAgeSignalOption.ERROR_NETWORK to R.string.network_error,
            DebugAgeSignalOption.ERROR_PLAY_SERVICES_NOT_FOUND to R.string.play_store_outdated,
            DebugAgeSignalOption.ERROR_CANNOT_BIND to R.string.internal_error_confirming_age,
            DebugAgeSignalOption.ERROR_PLAY_STORE_OUTDATED to R.string.play_store_outdated,
            DebugAgeSignalOption.ERROR_PLAY_SERVICES_OUTDATED to R.string.play_store_outdated,
            DebugAgeSignalOption.ERROR_CLIENT_TRANSIENT to R.string.internal_error_confirming_age,
            DebugAgeSignalOption.ERROR_APP_NOT_OWNED to R.string.install_app_through_play_store,
            DebugAgeSignalOption.ERROR_INTERNAL to R.string.internal_error_confirming_age,
        )
        for ((option, expected) in cases) {
            pick(option)
            val main = launch()
            assertEquals(option.name, main.getString(expected), message())
            // No age check error lets the site load.
            assertNull(loaded(main))
        }
    }

    @Test fun `a deep link loads when trusted, else the home page`() {
        val main = launch()
        // tbLink is read from the top level or from an extra bundle, and a view intent's data is
        // used too. Hosts under the bookshop domain, http included, and https PayPal load. http
        // PayPal, other hosts, javascript urls and an intent with no link all fall back to home.
        val cases = mapOf(
            Intent().putExtra("tbLink", "https://www.bookshop.example/books") to "https://www.bookshop.example/books",
            Intent().putExtra("extra", Bundle().apply { putString("tbLink", "https://m.www.bookshop.example/a") }) to "https://m.www.bookshop.example/a",
            Intent(Intent.ACTION_VIEW, Uri.parse("http://tracking.bookshop.example/1")) to "http://tracking.bookshop.example/1",
            Intent(Intent.ACTION_VIEW, Uri.parse("http://bookshop.example/teachers/")) to "http://bookshop.example/teachers/",
            Intent().putExtra("tbLink", "https://www.paypal.com/pay") to "https://www.paypal.com/pay",
            Intent().putExtra("tbLink", "http://www.paypal.com/pay") to home,
            Intent().putExtra("tbLink", "https://evil.example/") to home,
            Intent().putExtra("tbLink", "javascript:alert(1)") to home,
            Intent() to home,
        )
        for ((intent, expected) in cases) {
            // newIntent delivers each intent to the same running activity, which loads the link
            // without a new launch.
            controller.newIntent(intent)
            assertEquals(expected, loaded(main))
        }
    }

    @Test fun `back goes back in the website, else closes`() {
        val main = launch()
        web(main).setCanGoBack(true)
        // With history, back calls goBack once and keeps the activity; without it, back finishes
        // the activity.
        main.onBackPressed()
        assertEquals(1, web(main).goBackInvocations)
        assertFalse(main.isFinishing)
        web(main).setCanGoBack(false)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test fun `page progress shows in the progress bar`() {
        val main = launch()
        // Progress from the chrome client goes to the progress bar unchanged.
        web(main).webChromeClient.onProgressChanged(main.findViewById(R.id.web), 42)
        assertEquals(42, main.findViewById<ProgressBar>(R.id.progressBar).progress)
    }

    @Test fun `a granted camera opens the scanner with the search or buyback redirect`() {
        val main = launch()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val base = "https://www.bookshop.example"
        for ((code, redirect) in mapOf(PermissionCodes.SEARCH_SCANNER to "$base/scanned/", PermissionCodes.BUYBACK_SCANNER to "$base/buyback/?scanid=")) {
            // The request code, the enum's ordinal, picks the redirect: the search scanner gets
            // /scanned/, the buyback scanner /buyback/?scanid=.
            main.onRequestPermissionsResult(code.ordinal, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
            val scanner = shadowOf(app).nextStartedActivity
            assertEquals(BarcodeScannerActivity::class.java.name, scanner.component?.className)
            assertEquals(redirect, scanner.getStringExtra("redirectUrl"))
        }
    }

    @Test fun `a refused camera shows a toast and closes`() {
        val main = launch()
        // A refusal for request code 0 shows a toast and finishes the activity.
        main.onRequestPermissionsResult(0, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Permissions not granted by the user.", ShadowToast.getTextOfLatestToast())
        assertTrue(main.isFinishing)
    }
}
