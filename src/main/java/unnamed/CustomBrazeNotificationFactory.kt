/*
 * Filters Braze push notifications by a flag in shared preferences and hands allowed ones to a
 * default BrazeNotificationFactory to build.
 */
package unnamed

import android.app.Notification
import android.content.Context
import android.util.Log

import com.braze.models.push.BrazeNotificationPayload
import com.braze.push.BrazeNotificationFactory

class CustomBrazeNotificationFactory : BrazeNotificationFactory() {
    // Get a reference to the default BrazeNotificationFactory
    private val brazeNotificationFactory = BrazeNotificationFactory()

    override fun createNotification(payload: BrazeNotificationPayload): Notification? {
        val brazePreferences =
            payload.context?.getSharedPreferences(Constants.SharedPreferencesFileName, Context.MODE_PRIVATE)
        // An unset flag counts as enabled. If the payload has no context, the preferences and flag
        // are null, so null == "1" is false and the push is dropped.
        var pushEnabledFlag = brazePreferences?.getString("push_notifications_enabled", "1")
        var isPushEnabled: Boolean = pushEnabledFlag == "1"

        Log.i("NotificationFactory", "is push enabled? $isPushEnabled")
        if (!isPushEnabled) {
            // Returning null instead of a Notification means nothing is built for this push.
            return null
        }
        // Let the default BrazeNotificationFactory handle the display and notification tracking
        return brazeNotificationFactory.createNotification(payload)
    }
}
