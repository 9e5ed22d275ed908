/*
 * Shared string constants for preferences, intent extras, push setup and the URLs that
 * LorlaroWebViewClient lets through or routes elsewhere.
 */
package unnamed

class Constants {
    companion object {
        /**
         * One preferences file holds the push_notifications_enabled flag, which PushNotifications
         * writes and CustomBrazeNotificationFactory reads.
         */
        const val SharedPreferencesFileName = "com.lorlaro.mobile.sharedPreferences"
        const val TBLINK = "tbLink"
        const val REDIRECT_URL = "redirectUrl"
        /**
         * Compared to the whole requested URL with exact string equality, so a missing trailing
         * slash or any query string will not match.
         */
        const val TeachLink = "http://bookstore.example/teachers/"
        const val SheerId = "https://services.sheerid.com"
        const val GooglePayUrl = "https://pay.google.com"
        const val GoogleAccountsUrl = "https://accounts.google.com"
        const val EasyPostUrl = "https://easypost-files.s3-us-west-2.amazonaws.com"
        const val GoogleDocsUrl = "https://docs.google.com"
        const val PayPalProdUrl = "https://www.paypal.com"
        const val PayPalSandboxUrl = "https://www.sandbox.paypal.com"
        /**
         * Bare host with no scheme, because it is checked with hostMatches rather than isOrigin.
         */
        const val NarvarTrackingUrl = "tracking.bookstore.example"
        const val CashStarGiftcardUrl = "https://giftcards.bookstore.example"
        const val AndroidBrazeApiKey = "YOUR_BRAZE_API_KEY"
        const val BrazeCustomEndpoint = "sdk.iad-05.braze.com"
    }
}
