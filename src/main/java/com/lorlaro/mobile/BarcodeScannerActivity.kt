/*
 * Scans EAN-13, EAN-8, UPC-A and UPC-E barcodes with the camera and opens MainActivity with a link
 * built from the first value found. onCreate, and onNewIntent for later intents, choose
 * redirectBase: a caller-supplied URL from the REDIRECT_URL extra or the intent data if
 * isAllowedRedirect accepts it, otherwise a default built from the protocol and host_name
 * resources. startCamera runs at once when the camera permission is already held, or from
 * onRequestPermissionsResult once it is granted. Its analyzer callback logs the first decoded
 * barcode, sends a tracking event, appends the value to redirectBase, launches MainActivity and
 * finishes.
 */
package com.lorlaro.mobile

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.ImageAnalysis
import androidx.camera.mlkit.vision.MlKitAnalyzer
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.event.SelfDescribing
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import com.lorlaro.mobile.databinding.ActivityBarcodeScannerBinding
import unnamed.Constants
import unnamed.PermissionCodes
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Simple activity for scanning EAN and UPC codes */
class BarcodeScannerActivity : AppCompatActivity() {
    private lateinit var viewBinding: ActivityBarcodeScannerBinding
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Assigned only in startCamera, so it stays uninitialized when camera permission is never
     * granted; onDestroy checks isInitialized before closing it for that reason.
     */
    private lateinit var barcodeScanner: BarcodeScanner
    private lateinit var redirectBase: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityBarcodeScannerBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        val base =
                "${getString(R.string.protocol)}://${getString(R.string.host_name)}"
        redirectBase = "$base/scanned/"

        // Runs only when the intent carries extras. A missing or blank REDIRECT_URL extra falls
        // back to the intent's data string, and a candidate that fails isAllowedRedirect leaves
        // the default in place.
        intent.extras?.let { bundle ->
            val extra = bundle.getString(Constants.REDIRECT_URL)
            val fallback = if (extra.isNullOrBlank()) intent.dataString else extra
            if (!fallback.isNullOrEmpty() && isAllowedRedirect(fallback)) {
                redirectBase = fallback
            }
        }

        // The camera starts now if permission is already granted. Otherwise a permission request
        // goes out with the SEARCH_SCANNER ordinal as its request code, and the camera starts once
        // it is granted.
        if (allPermissionsGranted()) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    REQUIRED_PERMISSIONS,
                    PermissionCodes.SEARCH_SCANNER.ordinal
            )
        }
        cameraExecutor = Executors.newSingleThreadExecutor()
    }

    /**
     * A rejected or absent candidate resets redirectBase to the default, so a URL accepted from an
     * earlier intent does not carry over to this one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val extra = intent.extras?.getString(Constants.REDIRECT_URL)
        val fallback = if (extra.isNullOrBlank()) intent.dataString else extra
        if (!fallback.isNullOrEmpty() && isAllowedRedirect(fallback)) {
            redirectBase = fallback
        } else {
            val base =
                    "${getString(R.string.protocol)}://${getString(R.string.host_name)}"
            redirectBase = "$base/scanned/"
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permissions are re-checked rather than read from grantResults; if the camera is still
        // denied, nothing starts and no further request is made.
        if (requestCode == PermissionCodes.SEARCH_SCANNER.ordinal && allPermissionsGranted()) {
            startCamera()
        }
    }

    /** This method is used to implement barcode detection. */
    private fun startCamera() {
        val cameraController = LifecycleCameraController(baseContext)
        val previewView: PreviewView = viewBinding.viewFinder
        val barcodeScannerOptions =
                BarcodeScannerOptions.Builder()
                        .setBarcodeFormats(
                                Barcode.FORMAT_EAN_13,
                                Barcode.FORMAT_EAN_8,
                                Barcode.FORMAT_UPC_A,
                                Barcode.FORMAT_UPC_E
                        )
                        .build()
        barcodeScanner = BarcodeScanning.getClient(barcodeScannerOptions)
        // Frames that arrive while the analyzer is busy are dropped in favour of the newest one,
        // so detection never works through a backlog.
        cameraController.setImageAnalysisBackpressureStrategy(
                ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST
        )
        // The analyzer and its result callback both run on the main executor, which lets the
        // callback clear the overlay, start an activity and finish without switching threads;
        // results are given in PreviewView coordinates.
        cameraController.setImageAnalysisAnalyzer(
                ContextCompat.getMainExecutor(this),
                MlKitAnalyzer(
                        listOf(barcodeScanner),
                        ImageAnalysis.COORDINATE_SYSTEM_VIEW_REFERENCED,
                        ContextCompat.getMainExecutor(this)
                ) { result: MlKitAnalyzer.Result? ->
                    val barcodeResults = result?.getValue(barcodeScanner)
                    // A frame with no barcode only clears the overlay and returns, so scanning
                    // continues with the next frame.
                    if ((barcodeResults == null) || (barcodeResults.size == 0) ||
                                    (barcodeResults.first() == null)
                    ) {
                        previewView.overlay.clear()
                        previewView.setOnTouchListener { _, _ -> false } // no-op
                        return@MlKitAnalyzer
                    }
                    // get the barcode value
                    val bookValue = barcodeResults[0].rawValue.toString()
                    Log.i("BarcodeSearch", "================")
                    Log.i("BarcodeSearch", "barcode scanned: $bookValue")
                    Log.i("BarcodeSearch", "================")

                    // No event is sent when there is no default tracker, but navigation below
                    // happens either way. The event records the scanned value and the redirect
                    // base in use.
                    Snowplow.getDefaultTracker()?.let { tracker ->
                        val schema =
                                "iglu:com.lorlaro/barcode_scan/jsonschema/1-0-0"
                        val payload = mapOf(
                            "scanned_value" to bookValue,
                            "redirect_base" to redirectBase
                        )

                        val event = SelfDescribing(SelfDescribingJson(schema, payload))
                        tracker.track(event)
                    }

                    val link = "$redirectBase$bookValue"
                    val intent = Intent(this@BarcodeScannerActivity, MainActivity::class.java)
                    intent.putExtra(Constants.TBLINK, link)
                    // NEW_TASK is set because the launch goes through the application context,
                    // which is not an activity.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    ContextCompat.startActivity(this@BarcodeScannerActivity.applicationContext, intent, null)
                    previewView.overlay.clear()
                    finish() // close the Scanner Activity
                }
        )
        // Binding to the activity lifecycle makes the controller open and release the camera as
        // the activity starts and stops.
        cameraController.bindToLifecycle(this)
        previewView.controller = cameraController
    }

    /**
     * Accepts a URL only when its scheme and authority equal the protocol and host_name resources,
     * ignoring case. A URL with no scheme, such as a relative path, compares null and is rejected;
     * the authority includes any port, so H:8080 fails against a host_name of H.
     */
    private fun isAllowedRedirect(url: String): Boolean {
        val uri = Uri.parse(url)
        return uri.scheme.equals(getString(R.string.protocol), ignoreCase = true) &&
                uri.authority.equals(getString(R.string.host_name), ignoreCase = true)
    }

    private fun allPermissionsGranted() =
            REQUIRED_PERMISSIONS.all {
                ContextCompat.checkSelfPermission(baseContext, it) ==
                        PackageManager.PERMISSION_GRANTED
            }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        if (::barcodeScanner.isInitialized) barcodeScanner.close()
    }

    companion object {
        private const val TAG = "TBBarcodeScanner"
        /**
         * allPermissionsGranted checks every entry here, so adding a permission also gates
         * startCamera on it.
         */
        private val REQUIRED_PERMISSIONS = mutableListOf(Manifest.permission.CAMERA).toTypedArray()
    }
}
