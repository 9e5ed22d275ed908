/*
 * Hosts the shop's website in a WebView and holds back its first load until a remote version check
 * passes and, when the server marks the app as age-restricted, an age-signals check also passes.
 * Boolean fields on the activity track the progress of each gate, and most branches that change
 * them then call maybeLoadWebView, which loads the page only when the UI, version and age gates
 * all pass. checkAppVersion runs from onCreate, onStart, onResume, onNewIntent and the
 * connectivity receiver. A valid, age-restricted version response leads to
 * requestAgeVerificationIfNeeded, which runs checkAgeRange at most once unless a failure resets
 * it. Links from intents go through isTrustedUrl before loading, and age-check outcomes can be
 * posted to the server.
 */
package com.lorlaro.mobile

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.play.agesignals.AgeSignalsException
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import com.google.android.play.agesignals.model.AgeSignalsErrorCode
import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager
import com.google.gson.Gson

import java.util.Calendar
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import unnamed.Constants
import unnamed.PermissionCodes
import unnamed.LorlaroWebChromeClient
import unnamed.LorlaroWebViewClient
import unnamed.WebsiteJsInterface

private const val LOG_AGE_RANGE_URL = "https://www.shop.example/api/device/logAgeRange"

/**
 * SharedPreferences key holding the debug [DebugAgeSignalOption] picked by the
 * tester on the splash-screen picker.
 */
private const val KEY_DEBUG_AGE_SIGNAL = "debug_age_signal_option"

/**
 * The bookshop's servers; the system property "bookshop.server" points both at another origin,
 * such as the replacement server in stubs/.
 */
private fun bookshopUrl(url: String): String =
    System.getProperty("bookshop.server")?.let { url.replace(Regex("^https://[^/]+"), it) } ?: url

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before isUiReady becomes true, so onBackPressed, onNewIntent and
     * setupWebView all depend on onCreate having run first.
     */
    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar

    /**
     * isVersionCheckInFlight blocks a second request while one is pending. Complete plus valid
     * stops all further checks, but an outdated result leaves complete true and valid false, so
     * the next checkAppVersion call asks again.
     */
    private var isVersionCheckComplete = false
    private var isVersionCheckInFlight = false
    private var isVersionValid = false

    /**
     * isAgeVerificationRequired comes from the server's age_restricted field. Complete and Allowed
     * are set by each age-check outcome and by the permissive defaults used when the version check
     * fails. hasRequestedAgeVerification keeps checkAgeRange from starting twice.
     */
    private var isAgeVerificationRequired = false
    private var isAgeVerificationComplete = false
    private var isAgeVerificationAllowed = false
    private var hasRequestedAgeVerification = false

    /**
     * isUiReady becomes true once both views are found. hasLoadedWebView makes setupWebView run
     * only once. pendingTrustedUrl holds a link to open after the gates pass, and loadTrustedUrl
     * clears it.
     */
    private var isUiReady = false
    private var hasLoadedWebView = false
    private var pendingTrustedUrl: String? = null

    /**
     * Registered in onStart and unregistered in onStop. When a connectivity broadcast arrives and
     * a network is up, it reruns both gates. Each of those calls guards itself, so repeated
     * broadcasts do not stack requests.
     */
    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (isInternetAvailable()) {
                checkAppVersion()
                requestAgeVerificationIfNeeded()
                try {
                    val status =
                        GoogleApiAvailability.getInstance()
                            .isGooglePlayServicesAvailable(this@MainActivity)
                    Log.d("AGE", "Play Services status = $status")
                } catch (e: Exception) {
                    Log.e("AGE", "Exception when checking Play Services", e)
                }
            }
        }
    }

    /**
     * Reruns both gates on every resume. After they have passed, the guards inside each call make
     * these calls return at once.
     */
    override fun onResume() {
        super.onResume()
        checkAppVersion()
       requestAgeVerificationIfNeeded()
    }



    override fun onCreate(savedInstanceState: Bundle?) {

        // Starts the version request before the layout exists. The response arrives
        // asynchronously, and maybeLoadWebView does nothing until isUiReady is set below.
        checkAppVersion()
       
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = this.resources.getColor(R.color.tb_teal)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        createNotificationChannel()


        webView = findViewById(R.id.web)
        progressBar = findViewById(R.id.progressBar)
        // Set only after both views are found, because maybeLoadWebView reaches them through
        // setupWebView.
        isUiReady = true

        // Usually returns early because the version response has not arrived yet; the Retrofit
        // callback calls it again.
        maybeLoadWebView()

        // While the first request is in flight this call returns at once. Only exceptions thrown
        // synchronously reach the catch; network errors arrive in onFailure, which sets the same
        // permissive defaults.
        try {
            checkAppVersion()
        } catch (e: Exception) {
            // If version check fails, allow the app to proceed so the user isn't blocked
            isVersionCheckComplete = true
            isAgeVerificationRequired = false
            isAgeVerificationComplete = true
            isAgeVerificationAllowed = true
            isVersionValid = true
            maybeLoadWebView()
        }
    }


    @Deprecated("This method has been deprecated in favor of using the\n      {@link OnBackPressedDispatcher} via {@link #getOnBackPressedDispatcher()}.\n      The OnBackPressedDispatcher controls how back button events are dispatched\n      to one or more {@link OnBackPressedCallback} objects.")
    override fun onBackPressed() {
        // Walks back through the WebView's history first, and closes the activity only when no
        // earlier page is left.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
            finish()
        }
    }

    /**
     * Checks three places in order: the TBLINK extra, then TBLINK inside the "extra" bundle, then
     * the intent's data URI. The first non-blank value goes through getTrustedUrl, so a link that
     * is missing or not trusted becomes the home page.
     */
    private fun getLinkFromIntent(intent: Intent): String? {
        var link = intent.getStringExtra(Constants.TBLINK)
        if (link.isNullOrBlank()) {
            val bundle = intent.getBundleExtra("extra")
            link = bundle?.getString(Constants.TBLINK)
        }
        if (link.isNullOrBlank()) link = intent.dataString
        return getTrustedUrl(link)
    }


    /**
     * Runs once, from maybeLoadWebView. It enables JavaScript and DOM storage, turns off file
     * access and extra windows, and then loads the pending link or falls back through
     * getTrustedUrl.
     */
    private fun setupWebView() {
        with(this.webView) {
            this.webViewClient = LorlaroWebViewClient(this@MainActivity)
            this.webChromeClient = LorlaroWebChromeClient(this@MainActivity.progressBar)

            this.settings.javaScriptEnabled = true
            this.settings.domStorageEnabled = true
            this.settings.allowFileAccess = false
            this.settings.setSupportMultipleWindows(false)

            // Page scripts reach WebsiteJsInterface through the global name lorlaroApp.
            this.addJavascriptInterface(WebsiteJsInterface(this@MainActivity), "lorlaroApp")

            // If there is no pending link and the WebView has no current URL, getTrustedUrl
            // returns the home page.
            val trustedUrl = pendingTrustedUrl ?: getTrustedUrl(this.url)
            loadTrustedUrl(trustedUrl)
        }
    }

    /**
     * Clears pendingTrustedUrl before loading, so a later maybeLoadWebView call does not load the
     * same link again. Each load sends the app marker header and a version header such as "android
     * 2.1.0".
     */
    private fun loadTrustedUrl(trustedUrl: String) {
        pendingTrustedUrl = null
        val urlHeaders = mapOf(
            "tba" to "1",
            "tbappversion" to "android ${BuildConfig.VERSION_NAME}",
        )
        this.webView.loadUrl(trustedUrl, urlHeaders)
    }

    private fun getTrustedUrl(url: String? = null): String = when (isTrustedUrl(url)) {
        true -> url.toString()
        false -> "${getString(R.string.protocol)}://${getString(R.string.host_name)}/?tbapp=1"
    }

    /**
     * Accepts one exact address without any host check. Otherwise it needs an http or https scheme
     * and a host, compared in lowercase. The app host, its subdomains and the tracking host are
     * accepted on either scheme, and the fixed list below is accepted only over https.
     */
    private fun isTrustedUrl(url: String? = null): Boolean {
        if (url.isNullOrEmpty()) return false
        if (url == "http://bookshop.example/teachers/") return true
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase() ?: return false
        val urlHost = uri.host?.lowercase() ?: return false
        if (scheme != "https" && scheme != "http") return false
        val host = getString(R.string.host_name).lowercase()
        // The suffix test includes the dot. With host_name H, a host m.H passes, while xH, which
        // merely ends with the same letters, fails.
        if (urlHost == host || urlHost.endsWith(".$host") ||
            urlHost == "tracking.bookshop.example") return true
        // From here on, plain http is rejected, so hosts in the list below need https.
        if (scheme != "https") return false
        return urlHost in setOf(
            "www.paypal.com",
            "www.sandbox.paypal.com",
            "easypost-files.s3-us-west-2.amazonaws.com",
            "docs.google.com",
            "accounts.google.com",
            "pay.google.com",
            "giftcards.bookshop.example",
            "services.sheerid.com"
        )
    }

    /**
     * Notification channels exist only from API 26, so older devices skip this. Re-creating the
     * channel with the same id does not add a second one.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val id = "All"
        val name = "FCM Notifications"
        val importance = NotificationManager.IMPORTANCE_DEFAULT

        val mChannel = NotificationChannel(id, name, importance)
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(mChannel)
    }

    /**
     * Reinstalls the clients and loads the link from the intent right away, and also stores it in
     * pendingTrustedUrl. maybeLoadWebView then loads it again on a view that is already set up, or
     * setupWebView uses it once the gates pass.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        with(this.webView) {
            this.webViewClient = LorlaroWebViewClient(this@MainActivity)
            this.webChromeClient = LorlaroWebChromeClient(this@MainActivity.progressBar)

            this.settings.allowFileAccess = false
            this.settings.setSupportMultipleWindows(false)

            val trustedLink = getLinkFromIntent(intent)
            val urlHeaders = mapOf(
                "tba" to "1",
                "tbappversion" to "android ${BuildConfig.VERSION_NAME}",
            )
            this.loadUrl(trustedLink, urlHeaders)
            pendingTrustedUrl = getLinkFromIntent(intent)
            checkAppVersion()
            maybeLoadWebView()
        }
    }

    /**
     * Tests only the CAMERA permission, whatever was requested. If it is denied, the activity
     * shows a toast and closes. If it is granted, requestCode is matched against the
     * PermissionCodes ordinals to choose the scanner's redirect URL, and any other code does
     * nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val permissionGranted =
            ContextCompat.checkSelfPermission(
                baseContext,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED

        val base =
            "${getString(R.string.protocol)}://${getString(R.string.host_name)}"
        val searchRedirectUrl = "$base/scanned/"
        val buybackRedirectUrl = "$base/buyback/?scanid="

        if (!permissionGranted) {
            Toast.makeText(
                this,
                "Permissions not granted by the user.",
                Toast.LENGTH_SHORT
            ).show()
            finish()
        } else {
            if (requestCode == PermissionCodes.SEARCH_SCANNER.ordinal) {
                val intent = Intent(baseContext, BarcodeScannerActivity::class.java)
                // The scanner is started from baseContext, which is not an activity context, so
                // NEW_TASK is needed to launch it.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra(Constants.REDIRECT_URL, searchRedirectUrl)
                ContextCompat.startActivity(baseContext, intent, null)
            } else if (requestCode == PermissionCodes.BUYBACK_SCANNER.ordinal) {
                val intent = Intent(baseContext, BarcodeScannerActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra(Constants.REDIRECT_URL, buybackRedirectUrl)
                ContextCompat.startActivity(baseContext, intent, null)
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; having no
     * active network gives false.
     */
    private fun isInternetAvailable(): Boolean {
        val connectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    companion object {
        private const val TAG = "tbMobileApp"
    }

    /**
     * Call sites pass 1 for under-age or denied outcomes and 2 for unknown statuses and failures.
     * errorMessage is added only when detail is non-null. With Gson's default settings, a null
     * installId leaves deviceToken out of the JSON.
     */
    private fun logAgeRange(
        result: Int,
        installId: String?,
        detail: String? = null
    ) {
        Log.d("AGE", "logging age range...")
        val data = mutableMapOf<String, Any?>(
            "platform" to "Android",
            "idAgeRangeResponse" to result,
            "deviceToken" to installId,
            "key" to "YOUR_API_KEY"
        )
        if (detail != null) data["errorMessage"] = detail

        val json = Gson().toJson(data)
        // The post runs in lifecycleScope, so it is cancelled if the activity is destroyed before
        // it finishes.
        lifecycleScope.launch(Dispatchers.IO) {
            postJson(
                url = bookshopUrl("https://www.bookshop.example/api/device/logAgeRange"),
                jsonBody = json
            )
        }
    }

    /**
     * Creates a new OkHttpClient for each call. execute() blocks, so it runs inside
     * withContext(IO). use closes the response, and any HTTP status, including errors, is only
     * logged.
     */
    suspend fun postJson(url: String, jsonBody: String) {
        val client = OkHttpClient()

        val requestBody = jsonBody.toRequestBody("application/json".toMediaType())

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        withContext(Dispatchers.IO) {
            client.newCall(request).execute().use { response ->
                Log.d("AGE", "Logged age range. Server responded: $response")
            }
        }
    }

    /**
     * Builds the cutoff and the current time in the same America/Chicago zone, with the cutoff at
     * midnight and milliseconds zeroed. It returns true only while the current time is strictly
     * before the cutoff.
     */
    private fun shouldAllowByDate(): Boolean {
        val chicago = TimeZone.getTimeZone("America/Chicago")

        val cutoff = Calendar.getInstance(chicago).apply {
            set(2026, Calendar.JANUARY, 1, 0, 0, 0)
            set(Calendar.MILLISECOND, 0)
        }

        val now = Calendar.getInstance(chicago)
        return now.before(cutoff)
    }

    /**
     * A range counts as adult only when every known bound is at least 18, except for an upper
     * bound of exactly 18 with no lower bound. Examples: (null,null) is false, (13,17) is false,
     * (16,null) is false, (null,18) is false, (18,null) is true and (null,20) is true.
     */
    private fun isAdult(ageLower: Int?, ageUpper: Int?): Boolean {
        if (ageLower == null && ageUpper == null) return false

        if (ageUpper != null && ageUpper < 18) return false

        if (ageLower != null && ageLower < 18) return false

        if (ageUpper == 18 && ageLower == null) return false

        return true
    }

    /**
     * A dialog is built only while the activity is at least STARTED and is neither finishing nor
     * destroyed.
     */
    private fun canShowDialog(): Boolean =
        !isFinishing && !isDestroyed && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    private fun showAgeVerificationDialog(message: String) {
        if (!canShowDialog()) {
            Log.d("AGE", "Skipping age verification dialog because MainActivity is not active")
            return
        }

        // The dialog has no buttons and cannot be cancelled, so once shown it stays over the
        // activity.
        AlertDialog.Builder(this)
            .setMessage(message)
            .setCancelable(false)
            .show()
    }

    private
    /**
     * Only reached through requestAgeVerificationIfNeeded, so isAgeVerificationRequired is true
     * here. The Task listeners run on the main thread, where they set the age flags and usually
     * call maybeLoadWebView.
     */
    fun checkAgeRange(context: Context) {
        // Before the cutoff, access is allowed without asking the age-signals service at all.
        if (shouldAllowByDate()) {
            Log.d("AGE", "Allowing access because of the date. It's before Jan 1st, 2026")
            isAgeVerificationComplete = true
            isAgeVerificationAllowed = true
            maybeLoadWebView()
            return
        }

        // Returns null when no valid debug pick is stored. A null pick gives a null outcome, and
        // createAgeSignalsManager then uses the real manager.
        val debugOption = loadDebugOption(context)

        val manager = createAgeSignalsManager(
            context,
            debugOption?.let { debugAgeSignalOutcome(it) }
        )
        val task = manager.checkAgeSignals(AgeSignalsRequest.builder().build())

        task.addOnSuccessListener { result ->
            val status = result.userStatus()
            val installId = result.installId()
            Log.d("AGE", "userStatus: $status")

            // Missing or 0: allowed; 1 and 2: decided by the reported age range;
            // 3: denied; 4: age not confirmed
            when (status) {
                // A missing status is handled the same as VERIFIED, which allows access.
                null,
                AgeSignalsVerificationStatus.VERIFIED -> {
                    Log.d("AGE", "userStatus is $status. Allowing access.")
                    isAgeVerificationComplete = true
                    isAgeVerificationAllowed = true
                    maybeLoadWebView()
                }
                // Here the result depends on isAdult. The allowed path loads the page; the denied
                // path logs code 1 and shows the under-age dialog without calling
                // maybeLoadWebView.
                AgeSignalsVerificationStatus.SUPERVISED,
                AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_PENDING -> {
                        if (isAdult(result.ageLower(), result.ageUpper())) {
                            isAgeVerificationComplete = true
                            isAgeVerificationAllowed = true
                            maybeLoadWebView()
                        } else {
                            logAgeRange(1, installId)
                            isAgeVerificationComplete = true
                            isAgeVerificationAllowed = false
                            val message = context.getString(R.string.under_aged)
                            showAgeVerificationDialog(message)
                            Log.d("AGE", "showed underage message")
                        }
                }
                // maybeLoadWebView returns early here, because access is required but not allowed,
                // so the page stays unloaded behind the dialog.
                AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED -> {
                    logAgeRange(1, installId)
                    isAgeVerificationComplete = true
                    isAgeVerificationAllowed = false
                    val message = context.getString(R.string.under_aged)
                    showAgeVerificationDialog(message)
                    Log.d("AGE", "showed denied age message")
                    maybeLoadWebView()
                }

                // An unconfirmed age is logged with code 2 and blocks access, just as denial does.
                AgeSignalsVerificationStatus.UNKNOWN -> {
                    logAgeRange(2, installId)
                    isAgeVerificationComplete = true
                    isAgeVerificationAllowed = false
                    val message = context.getString(R.string.unconfirmed_age)
                    showAgeVerificationDialog(message)
                    Log.d("AGE", "showed unconfirmed age message")
                    maybeLoadWebView()
                }

                else -> {
                    // Any other status is logged with the status text as its error detail, and
                    // access is blocked.
                    logAgeRange(2, installId, "Unhandled AgeSignalsVerificationStatus: $status")
                    isAgeVerificationComplete = true
                    isAgeVerificationAllowed = false
                    val message = context.getString(R.string.internal_error_confirming_age)
                    showAgeVerificationDialog(message)
                    maybeLoadWebView()
                }
            }
            Log.d("AGE", "success")
        }.addOnFailureListener { e ->
            Log.d("AGE", "checkAgeSignals failure, ${e.message}")
            // AgeSignalsException codes go through messageForError; any other exception gets the
            // generic internal-error text.
            val message = if (e is AgeSignalsException) {
                messageForError(context, e.errorCode)
            } else {
                context.getString(R.string.internal_error_confirming_age)
            }

            logAgeRange(2, null, e.message)
            // Resetting the request flag lets a later onResume or connectivity broadcast start
            // checkAgeRange again, even though access stays blocked until then.
            hasRequestedAgeVerification = false
            isAgeVerificationComplete = true
            isAgeVerificationAllowed = false
            showAgeVerificationDialog(message)
            maybeLoadWebView()
        }
    }

    private
    fun checkAppVersion() {
        // When offline, no flag changes, so the gates stay closed until a later lifecycle call or
        // connectivity broadcast retries.
        if (!isInternetAvailable()) {
            Toast.makeText(
                this,
                "No internet connection. Please connect to the internet.",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // Skips the request while one is pending, or once a valid version has been confirmed.
        if (isVersionCheckInFlight || (isVersionCheckComplete && isVersionValid)) {
            return
        }

        isVersionCheckInFlight = true
        // Built anew on each call. bookshopUrl may swap the base origin for the one set in the
        // bookshop.server system property.
        val retrofit = Retrofit.Builder()
            .baseUrl(bookshopUrl("https://static.bookshop.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val service = retrofit.create(VersionService::class.java)

        Log.i(TAG, "Requesting version info from the server at https://static.bookshop.example/")

        // Retrofit delivers these callbacks on Android's main thread, so the flags are changed on
        // the main thread only.
        service.getVersionInfo().enqueue(object : Callback<VersionInfo> {
            override fun onResponse(call: Call<VersionInfo>, response: Response<VersionInfo>) {
                isVersionCheckInFlight = false
                isVersionCheckComplete = true

                if (response.isSuccessful) {
                    val versionInfo = response.body()
                    if (versionInfo != null) {
                        isAgeVerificationRequired = versionInfo.age_restricted
                        val appVersion = BuildConfig.VERSION_CODE
                        Log.i(TAG, "Minimum Version: ${versionInfo.minimum_version}, App version: $appVersion")

                        // The app is outdated if it is below the minimum or listed as restricted.
                        // For example, code 40 with a minimum of 42, or code 45 in [45], shows the
                        // update dialog; code 45 with a minimum of 42 and an empty list is valid.
                        if (appVersion < versionInfo.minimum_version || versionInfo.restricted_versions.contains(appVersion)) {
                            showUpdateDialog()
                            // Complete stays true but valid is false, so maybeLoadWebView returns
                            // early and the next checkAppVersion call asks the server again.
                            isVersionValid = false
                        } else {
                            isVersionValid = true
                            if (isAgeVerificationRequired) {
                                requestAgeVerificationIfNeeded()
                            } else {
                                // When the server does not require an age check, the age flags are
                                // marked as passed, so maybeLoadWebView ignores them.
                                isAgeVerificationComplete = true
                                isAgeVerificationAllowed = true
                            }
                        }
                        maybeLoadWebView()
                    } else {
                        // An empty body, like an unsuccessful HTTP status below, falls back to the
                        // same permissive defaults as a network failure.
                        isAgeVerificationRequired = false
                        isAgeVerificationComplete = true
                        isAgeVerificationAllowed = true
                        isVersionValid = true
                        maybeLoadWebView()
                    }
                } else {
                    isAgeVerificationRequired = false
                    isAgeVerificationComplete = true
                    isAgeVerificationAllowed = true
                    isVersionValid = true
                    maybeLoadWebView()
                }
            }

            // A network failure opens every gate, so the page still loads without version or age
            // checks.
            override fun onFailure(call: Call<VersionInfo>, t: Throwable) {
                Log.e(TAG, "Failed to fetch version info: ${t.message}")
                Toast.makeText(this@MainActivity, "Failed to check app version", Toast.LENGTH_SHORT).show()
                isVersionCheckInFlight = false
                isVersionCheckComplete = true
                isAgeVerificationRequired = false
                isAgeVerificationComplete = true
                isAgeVerificationAllowed = true
                isVersionValid = true
                maybeLoadWebView()
            }
        })
    }

    private
    /**
     * Tries the Play Store app first. If starting that intent throws, for example because no app
     * handles market links, it opens the store's web page instead. The dialog cannot be cancelled.
     */
    fun showUpdateDialog() {
        AlertDialog.Builder(this)
            .setTitle("Update Required")
            .setMessage("Your app version is outdated. Please update to the latest version.")
            .setPositiveButton("Update") { _, _ ->
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.lorlaro.mobile")
                        )
                    )
                } catch (_: Exception) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.lorlaro.mobile&hl=en")
                        )
                    )
                }
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Registration here pairs with unregisterReceiver in onStop, so the receiver is active only
     * between those two calls.
     */
    override fun onStart() {
        super.onStart()
        checkAppVersion()
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkReceiver, filter)
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(networkReceiver)
    }


    /**
     * Reads the same "debug_prefs" file that SplashActivity writes. runCatching turns a stored
     * name that valueOf does not recognize into null instead of an exception.
     */
    fun loadDebugOption(context: Context): DebugAgeSignalOption? {
        val prefs = context.getSharedPreferences("debug_prefs", Context.MODE_PRIVATE)
        val savedName = prefs.getString(KEY_DEBUG_AGE_SIGNAL, null)
        return runCatching { savedName?.let { DebugAgeSignalOption.valueOf(it) } }.getOrNull()
    }

    private fun requestAgeVerificationIfNeeded() {
        // Runs only once per attempt, only when the server has required an age check, and only
        // after the version has been confirmed as valid.
        if (hasRequestedAgeVerification || !isAgeVerificationRequired || !isVersionValid) return
        hasRequestedAgeVerification = true
        checkAgeRange(this)
    }

    /**
     * Loads nothing until the UI exists and the version check has finished and passed. The age
     * flags matter only when age verification is required.
     */
    private fun maybeLoadWebView() {
        if (!isUiReady || !isVersionCheckComplete || !isVersionValid) return

        // Example: with required true, complete true and allowed false, this returns and the page
        // stays unloaded.
        if (isAgeVerificationRequired && (!isAgeVerificationComplete || !isAgeVerificationAllowed)) {
            return
        }

        // After the first load, later calls only open a pending link, if there is one.
        if (hasLoadedWebView) {
            pendingTrustedUrl?.let { loadTrustedUrl(it) }
            return
        }

        hasLoadedWebView = true
        setupWebView()
    }

    private fun createAgeSignalsManager(
        context: Context,
        outcome: DebugAgeSignalOutcome?
    ): AgeSignalsManager =
        when (outcome) {
            // A null outcome gives the real manager. Success gives a fake manager that returns the
            // given result, and Error gives a fake manager whose exception reaches the failure
            // listener in checkAgeRange.
            null -> AgeSignalsManagerFactory.create(context)
            is DebugAgeSignalOutcome.Success ->
                FakeAgeSignalsManager().apply { setNextAgeSignalsResult(outcome.result) }
            is DebugAgeSignalOutcome.Error -> FakeAgeSignalsManager()
                .apply { setNextAgeSignalsException(AgeSignalsException(outcome.errorCode)) }
        }

    // Maps Age Signals error codes to the message shown to the user
    private fun messageForError(context: Context, errorCode: Int): String = when (errorCode) {
        // Several codes share the generic internal-error text, and any code not listed also falls
        // back to it.
        AgeSignalsErrorCode.APP_NOT_OWNED -> context.getString(R.string.install_app_through_play_store)
        AgeSignalsErrorCode.CLIENT_TRANSIENT_ERROR -> context.getString(R.string.internal_error_confirming_age)
        // Outdated Play services, an outdated Play Store and missing Play services all show the
        // same outdated-store message.
        AgeSignalsErrorCode.PLAY_SERVICES_VERSION_OUTDATED -> context.getString(R.string.play_store_outdated)
        AgeSignalsErrorCode.PLAY_STORE_VERSION_OUTDATED -> context.getString(R.string.play_store_outdated)
        AgeSignalsErrorCode.CANNOT_BIND_TO_SERVICE -> context.getString(R.string.internal_error_confirming_age)
        AgeSignalsErrorCode.PLAY_SERVICES_NOT_FOUND -> context.getString(R.string.play_store_outdated)
        AgeSignalsErrorCode.NETWORK_ERROR -> context.getString(R.string.network_error)
        AgeSignalsErrorCode.PLAY_STORE_NOT_FOUND -> context.getString(R.string.play_store_not_found)
        AgeSignalsErrorCode.API_NOT_AVAILABLE -> context.getString(R.string.internal_error_confirming_age)
        AgeSignalsErrorCode.INTERNAL_ERROR -> context.getString(R.string.internal_error_confirming_age)
        else -> context.getString(R.string.internal_error_confirming_age)
    }

}
