/*
 * Asks the WebView client installed by MainActivity which urls it takes over, calling
 * shouldOverrideUrlLoading directly as the WebView would. True means the client blocks the url or
 * handles it itself, by reloading with headers, opening another activity or starting the scanner.
 * False leaves the page to the WebView. Each test launches one MainActivity lazily through
 * overrides, and later checks read what it loaded, toasted or started.
 */
package com.lorlaro.mobile

import android.Manifest
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.PermissionCodes

/**
 * The String form of shouldOverrideUrlLoading is deprecated, and the suppression covers its use
 * below.
 */
@Suppress("DEPRECATION")
class LorlaroWebViewClientTest : HostedTest() {
    private lateinit var main: MainActivity
    private val view get() = main.findViewById<WebView>(R.id.web)

    /** Asks the app's own WebView client whether it takes over [url] (true: the WebView loads nothing). */
    private fun overrides(url: String): Boolean {
        // Launches at most once per test; JUnit makes a new instance for each test, so every test
        // starts from its own launch.
        main = if (::main.isInitialized) main else launch()
        return web(main).webViewClient.shouldOverrideUrlLoading(view, url)
    }

    @Test fun `file and javascript urls and unknown hosts are blocked`() {
        assertTrue(overrides("file:///sdcard/secret.txt"))
        assertTrue(overrides("javascript:alert(1)"))
        // The site's host appearing in the path does not count; only the url's host is matched.
        assertTrue(overrides("https://evil.example/www.bookshop.example"))
        assertEquals("Blocked untrusted URL", ShadowToast.getTextOfLatestToast())
        // A host that merely ends with the site's name is refused too, and none of the refused
        // urls changed the loaded page, which is still home.
        assertTrue(overrides("https://notwww.bookshop.example/"))
        assertEquals(home, web(main).lastLoadedUrl)
    }

    @Test fun `partner pages load in the WebView, EasyPost files through the Docs viewer`() {
        for (url in listOf(
            "https://www.paypal.com/checkout", "https://www.sandbox.paypal.com/checkout", "https://docs.google.com/d",
            "https://accounts.google.com/signin", "https://pay.google.com/p", "https://tracking.bookstore.example/t/1",
            "https://giftcards.bookstore.example/c", "http://bookstore.example/teachers/", "https://services.sheerid.com/v",
        )) assertFalse(url, overrides(url))
        // The same page over plain http is taken over, so these partner hosts pass only over
        // https, while the teachers page above passes over http.
        assertTrue(overrides("http://www.paypal.com/checkout"))
        val label = "https://easypost-files.s3-us-west-2.amazonaws.com/label.pdf?a=1&b=2"
        assertTrue(overrides(label))
        // The label url becomes one query parameter of the Docs viewer, with : / ? = &
        // percent-encoded as %3A %2F %3F %3D %26, and opens in another activity.
        assertEquals("https://docs.google.com/gview?url=https%3A%2F%2Feasypost-files.s3-us-west-2.amazonaws.com%2Flabel.pdf%3Fa%3D1%26b%3D2",
            shadowOf(main).nextStartedActivity.dataString)
    }

    @Test fun `the site's own pages reload with the app headers`() {
        // Taken over and loaded again through loadUrl, so the request carries the app's tba and
        // tbappversion headers.
        assertTrue(overrides("https://www.bookshop.example/cart"))
        assertEquals("https://www.bookshop.example/cart", web(main).lastLoadedUrl)
        assertEquals(mapOf("tba" to "1", "tbappversion" to "android 2.3.9"), web(main).lastAdditionalHttpHeaders)
    }

    @Test fun `scan pages open the scanner with their redirect, or ask for the camera`() {
        // Without the camera the client answers false and only requests the permission, with a
        // request code telling which scanner was wanted.
        assertFalse(overrides("https://www.bookshop.example/app/scan"))
        assertEquals(PermissionCodes.SEARCH_SCANNER.ordinal, shadowOf(main).lastRequestedPermission.requestCode)
        assertFalse(overrides("https://www.bookshop.example/buyback/app-scan"))
        assertEquals(PermissionCodes.BUYBACK_SCANNER.ordinal, shadowOf(main).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        for ((url, redirect) in mapOf("/app/scan?x=1" to "/scanned/", "/sell/buyback/app-scan" to "/buyback/?scanid=")) {
            // With the permission, query strings and a path prefix before app-scan still match,
            // and each kind of page gives its own redirect.
            assertTrue(overrides("https://www.bookshop.example$url"))
            val scanner = shadowOf(app).nextStartedActivity
            assertEquals(BarcodeScannerActivity::class.java.name, scanner.component?.className)
            assertEquals("https://www.bookshop.example$redirect", scanner.getStringExtra("redirectUrl"))
        }
    }

    @Test fun `a finished page tells the site whether it can go back`() {
        main = launch()
        web(main).setCanGoBack(true)
        // onPageFinished passes the WebView's canGoBack to the page by calling a global function
        // in it.
        web(main).webViewClient.onPageFinished(view, home)
        assertEquals("window._tbSetCanGoBack(true);", web(main).lastEvaluatedJavascript)
    }
}
