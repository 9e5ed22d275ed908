/*
 * Checks the barcode scanner activity end to end. Frames are drawn with ZXing's encoder and fed in
 * through the camera controller's frame hook. The result is read back as the tbLink of the
 * MainActivity the scanner starts. scanner builds one activity with the camera granted and
 * destroys any earlier one first, so at most one scanner takes each frame, and closeScanners
 * destroys what is left. scan clears the queue of started activities before each frame, so a
 * result cannot come from an earlier scan.
 */
package com.lorlaro.mobile

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.camera.core.ImageProxy
import androidx.camera.view.LifecycleCameraController
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.snowplowanalytics.snowplow.Snowplow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.PermissionCodes

class BarcodeScannerActivityTest : HostedTest() {
    private val isbn = "9780306406157"

    /** What the camera sees of a printed EAN-13 (or, with 12 digits, UPC-A) code, or of a blank page. */
    private fun frame(code: String?): ImageProxy {
        // A null code still encodes the ISBN, only to get the same image size, and then every
        // pixel is drawn white, leaving nothing to decode.
        val value = code ?: isbn
        // Twelve digits select UPC-A and anything else EAN-13; "036000291452" is encoded as UPC-A,
        // the 13-digit ISBN as EAN-13.
        val format = if (value.length == 12) BarcodeFormat.UPC_A else BarcodeFormat.EAN_13
        // The matrix's own width and height are used below rather than these requested numbers.
        val matrix = MultiFormatWriter().encode(value, format, 300, 120)
        // One luminance byte per pixel in row order: index i is column i % width and row i /
        // width. A dark module is 0 and every other pixel is -1, which is 255 as an unsigned byte,
        // full white.
        val luminance = ByteArray(matrix.width * matrix.height) { i ->
            if (code != null && matrix[i % matrix.width, i / matrix.width]) 0 else -1
        }
        return ImageProxy(matrix.width, matrix.height, luminance)
    }

    private val scanners = mutableListOf<ActivityController<BarcodeScannerActivity>>()

    /** A scanner with the camera; the previous one is closed, as leaving it would. */
    private fun scanner(intent: Intent): ActivityController<BarcodeScannerActivity> {
        // Granting before the build lets the activity start the camera as it is created instead of
        // asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        scanners.forEach { it.destroy() }
        scanners.clear()
        return Robolectric.buildActivity(BarcodeScannerActivity::class.java, intent).setup().also { scanners += it }
    }

    @After fun closeScanners() = scanners.forEach { it.destroy() }

    /** Shows the camera a code; the link MainActivity is then opened with, if any. */
    private fun scan(code: String? = isbn): String? {
        // Drops activities started earlier, so a null result means this frame started nothing.
        shadowOf(app).clearNextStartedActivities()
        LifecycleCameraController.deliverFrame(frame(code))
        idle()
        return shadowOf(app).nextStartedActivity?.also {
            // Any activity a scan starts must be MainActivity; the returned link is its tbLink
            // extra.
            assertEquals(MainActivity::class.java.name, it.component?.className)
        }?.getStringExtra("tbLink")
    }

    @Test fun `a scanned EAN-13 or UPC-A code opens MainActivity with the redirect, is tracked, and closes the scanner`() {
        val redirect = "https://www.bookshop.example/buyback/?scanid="
        val activity = scanner(Intent().putExtra("redirectUrl", redirect)).get()
        // A blank frame decodes to nothing: no activity starts and the scanner stays open.
        assertNull(scan(null))
        assertFalse(activity.isFinishing)
        // The decoded digits are appended as they are to the redirect.
        assertEquals(redirect + isbn, scan())
        assertTrue(activity.isFinishing)
        // The scan is tracked as a self-describing event whose data holds both the scanned value
        // and the redirect base.
        val event = Snowplow.getDefaultTracker()!!.tracked.last().eventData
        assertEquals("iglu:com.lorlaro/barcode_scan/jsonschema/1-0-0", event.schema)
        assertEquals(mapOf("scanned_value" to isbn, "redirect_base" to redirect), event.data)
        // With no redirect extra the scanner uses its default, here shown with a 12-digit UPC-A
        // code.
        scanner(Intent())
        assertEquals("https://www.bookshop.example/scanned/036000291452", scan("036000291452"))
    }

    @Test fun `the redirect comes from the extra or the data on the site, else the default, and a new intent resets it`() {
        val default = "https://www.bookshop.example/scanned/"
        // A redirect extra on another host gives the default. A view intent's data is used when
        // the extra is empty, with the host matched whatever its letter case. The same kind of
        // data with no extra at all still gives the default.
        val cases = mapOf(
            Intent().putExtra("redirectUrl", "https://evil.example/?q=") to default,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://WWW.bookshop.example/search?q=")).putExtra("redirectUrl", "") to "https://WWW.bookshop.example/search?q=",
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.bookshop.example/search?q=")) to default,
        )
        for ((intent, redirect) in cases) {
            scanner(intent)
            assertEquals(redirect + isbn, scan())
        }
        val controller = scanner(Intent().putExtra("redirectUrl", "https://www.bookshop.example/a/"))
        // A new intent replaces the redirect the scanner started with, and one without the extra
        // resets it to the default rather than keeping the last one.
        controller.newIntent(Intent().putExtra("redirectUrl", "https://www.bookshop.example/b/"))
        assertEquals("https://www.bookshop.example/b/$isbn", scan())
        controller.newIntent(Intent())
        assertEquals(default + isbn, scan())
    }

    @Test fun `without the camera permission the scanner asks for it, and starts the camera once it is granted`() {
        // Built without the permission, the scanner asks for the camera with the search scanner's
        // request code and decodes nothing, so scan returns null.
        val refused = Robolectric.buildActivity(BarcodeScannerActivity::class.java).setup()
        assertEquals(PermissionCodes.SEARCH_SCANNER.ordinal, shadowOf(refused.get()).lastRequestedPermission.requestCode)
        assertNull(scan())
        // Destroyed before the next scanner is built, so only that one takes the next frame.
        refused.destroy()
        // Kept in scanners so that the After method destroys it.
        val asked = Robolectric.buildActivity(BarcodeScannerActivity::class.java).setup().also { scanners += it }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // After the grant, the permission result callback starts the camera; the scan then uses
        // the default redirect, since the intent has no extra.
        asked.get().onRequestPermissionsResult(PermissionCodes.SEARCH_SCANNER.ordinal,
            arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("https://www.bookshop.example/scanned/$isbn", scan())
    }
}
