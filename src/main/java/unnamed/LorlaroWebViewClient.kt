package unnamed

import android.app.Activity
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.ContextCompat.startActivity

import com.lorlaro.mobile.BarcodeScannerActivity
import com.lorlaro.mobile.BuildConfig
import com.lorlaro.mobile.R

import java.net.URLEncoder

class LorlaroWebViewClient(activity: Activity) : WebViewClient() {
    /**
     * Sent in the tbappversion header as "android 2.3.9".
     */
    private var bundleVersion: String = BuildConfig.VERSION_NAME

    private var _activity: Activity;

    init {
        _activity = activity
    }
    /**
     * Delegates to the string overload so both API levels share one set of rules.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        Log.i(TAG, "Evaluating webrequest for overriding")
        return shouldOverrideUrlLoading(view, request.url.toString())
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        // The page must define window._tbSetCanGoBack. Otherwise the call throws inside the page.
        view.evaluateJavascript("window._tbSetCanGoBack(${view.canGoBack()});", null);
    }


    @Deprecated("Required for backwards compatibility.")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

        var requestUri = Uri.parse(url)

        Log.i(TAG, "================")
        Log.i(TAG, requestUri.toString())
        Log.i(TAG, "================")

        //when loading initial file
        if (url.startsWith("file://")){
            // Returning true stops the WebView from loading the URL itself.
            return true;
        }
        //when encountered javascript
        if (url.startsWith("javascript")){
            return true;
        }

        //grabbing the resources
        val resources = _activity.resources;
        val placeholderProtocol = resources.getString(R.string.protocol);
        val placeholderHostName = resources.getString(R.string.host_name);

        //building the scan url with the appropriate protocol and host name.
        val scanUrl = String.format(
            "%s://%s",
            placeholderProtocol,
            placeholderHostName
        );

        //open shipping label files through the Google Docs viewer
        if(isOrigin(requestUri, Constants.EasyPostUrl)){
            // The full URL is percent-encoded so its own query string stays inside the single url
            // parameter.
            val googleDocsUrl = "${Constants.GoogleDocsUrl}/gview?url=${
                URLEncoder.encode(
                    url,
                    "UTF-8"
                )
            }"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(googleDocsUrl));
            _activity.startActivity(intent);
            // Returning true keeps the WebView on the app page while the viewer opens the file.
            return true;
        }

        //load payment and document links without overriding
        if (isOrigin(requestUri, Constants.PayPalProdUrl)  || isOrigin(requestUri, Constants.PayPalSandboxUrl) || isOrigin(requestUri, Constants.GoogleDocsUrl)) {
            return false
        }

        // The tracking entry has no scheme, so it uses hostMatches and also admits its subdomains.
        if (isOrigin(requestUri, Constants.GoogleAccountsUrl)  || isOrigin(requestUri, Constants.GooglePayUrl) || hostMatches(requestUri, Constants.NarvarTrackingUrl) || isOrigin(requestUri, Constants.CashStarGiftcardUrl)) {
            return false
        }

        // This is an exact string match. A query string or a missing slash falls through to the
        // host check.
        if (url == Constants.TeachLink) {
            return false
        }

        if (isOrigin(requestUri, Constants.SheerId)) {
            return false
        }

        //return early if we have a bad host name
        if (url.isEmpty() || !hostMatches(requestUri, placeholderHostName)) {
            Toast.makeText(_activity, "Blocked untrusted URL", Toast.LENGTH_SHORT).show();
            //ignore bad urls we don't understand
            return true;
        }

        //is the current url an app scan goto url?
        val isAppScan = requestUri.path?.startsWith("/app/scan") ?: false

        //is the current url a book buyback scan goto url?
        val isBuybackScan = requestUri.path?.contains("/buyback/app-scan") ?: false

        //if the url asks for an app scan
        if (isAppScan) {
            //if we have camera permission
            if(ContextCompat.checkSelfPermission(_activity, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                //create a new barcodeScannerActivity intent
                val barcodeScannerIntent = Intent(_activity.baseContext, BarcodeScannerActivity::class.java)
                // The intent starts from baseContext rather than an Activity, which requires the
                // new-task flag.
                barcodeScannerIntent.setFlags(FLAG_ACTIVITY_NEW_TASK)

                //create a new redirect url
                var redirectUrl = "$scanUrl/scanned/"
                barcodeScannerIntent.putExtra(Constants.REDIRECT_URL, redirectUrl);

                startActivity(_activity.baseContext, barcodeScannerIntent, null);
                return true;
            } else {
                //we don't have permission, prompt for it.
                ActivityCompat.requestPermissions(
                    _activity,
                    arrayOf(android.Manifest.permission.CAMERA),
                    PermissionCodes.SEARCH_SCANNER.ordinal
                )
            }
            // If permission is missing, the request is shown and the WebView loads the scan URL
            // normally.
            return false
        }
        //if the url asks for a buyback scan
        else if (isBuybackScan) {
            //if we have camera permission
            if(ContextCompat.checkSelfPermission(_activity, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                //create a new barcode scanner activity intent
                val barcodeScannerIntent = Intent(_activity.baseContext, BarcodeScannerActivity::class.java)
                barcodeScannerIntent.setFlags(FLAG_ACTIVITY_NEW_TASK)
                //create a new redirect url

                var redirectUrl = "$scanUrl/buyback/?scanid="
                barcodeScannerIntent.putExtra(Constants.REDIRECT_URL, redirectUrl);

                startActivity(_activity.baseContext, barcodeScannerIntent, null);
                return true;
            } else {
                //we don't have permission, prompt for it.
                ActivityCompat.requestPermissions(
                    _activity,
                    arrayOf(android.Manifest.permission.CAMERA),
                    PermissionCodes.BUYBACK_SCANNER.ordinal
                )
            }
            return false
        }
        //if there's a valid host that is okay but with different paths
        else if (hostMatches(requestUri, placeholderHostName)) {
            //load the url with headers identifying the app and its version
            view.loadUrl(url, mapOf("tba" to "1", "tbappversion" to "android $bundleVersion"));
            return true;
        }

        Toast.makeText(_activity, "Blocked untrusted URL", Toast.LENGTH_SHORT).show();
        return true;
    }

    private fun isOrigin(uri: Uri, base: String): Boolean {
        val baseUri = Uri.parse(base)
        return uri.scheme.equals(baseUri.scheme, ignoreCase = true) &&
            uri.host != null && uri.host.equals(baseUri.host, ignoreCase = true)
    }

    /**
     * With name "a.example", hosts "a.example" and "m.a.example" match, but "ba.example" fails
     * because the suffix needs a leading dot. A name such as "a.example:8443" matches only when
     * the URL carries that port.
     */
    private fun hostMatches(uri: Uri, name: String): Boolean {
        // A URL without a host never matches.
        val host = uri.host ?: return false
        val hostAndPort = if (uri.port != -1) "$host:${uri.port}" else host
        return listOf(host, hostAndPort).any {
            it.equals(name, ignoreCase = true) || it.endsWith(".$name", ignoreCase = true)
        }
    }

    companion object {
        private const val TAG: String = "WebViewClient"
    }
}
