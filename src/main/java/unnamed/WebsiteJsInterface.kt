/*
 * Lets a web page's JavaScript subscribe or unsubscribe from push notifications, forwarding the
 * account id decoded from its JSON argument to PushNotifications with the held Context.
 */
package unnamed

import android.content.Context
import android.webkit.JavascriptInterface
import kotlinx.serialization.json.Json

class WebsiteJsInterface(private val _context: Context) {

    /*
    * Methods exposed to the website's JavaScript.
    * */

    @JavascriptInterface
    fun subscribeToNotifications(jsonParameters: String) {
        // Malformed JSON makes decodeFromString throw, so no subscription is made.
        val subscribeObject =
            Json.decodeFromString<SubscribeToNotificationsObject>(jsonParameters)
        PushNotifications.subscribeToNotifications(
            _context,
            subscribeObject.idAccount.toString()
        )
    }

    @JavascriptInterface
    fun unsubscribeToNotifications() {
        PushNotifications.unsubscribeToNotifications(_context)
    }
}
