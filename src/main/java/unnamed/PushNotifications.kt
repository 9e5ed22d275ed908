/*
 * Turns push on or off for the app through a flag in shared preferences, which
 * CustomBrazeNotificationFactory checks for each incoming push.
 */
package unnamed

import android.content.Context

import com.braze.Braze
import com.google.firebase.messaging.FirebaseMessaging

class PushNotifications {

    companion object {
        fun subscribeToNotifications(context: Context, idAccount: String) {
            val braze = Braze.getInstance(context);
            braze.changeUser(idAccount);
            // The token is a Task, so its value arrives later through the listener below.
            var firebaseToken = FirebaseMessaging.getInstance().token;
            if (braze != null) {
                // register the FCM token once the task has resolved it
                firebaseToken.addOnSuccessListener { token -> braze.registeredPushToken = token }

                // The flag is written straight away, without waiting for the token listener.
                var sharedPrefs = context.getSharedPreferences(Constants.SharedPreferencesFileName, Context.MODE_PRIVATE)
                val pushResults = sharedPrefs.edit()
                pushResults.putString("push_notifications_enabled", "1");
                pushResults.apply()
            }
        }

        /**
         * Only the flag is set to "0". The Braze user and the registered token stay as they are,
         * so pushes still arrive but are dropped by the factory.
         */
        fun unsubscribeToNotifications(context: Context) {
            var sharedPrefs = context.getSharedPreferences(Constants.SharedPreferencesFileName, Context.MODE_PRIVATE)
            val pushResults = sharedPrefs.edit()
            pushResults.putString("push_notifications_enabled", "0");
            pushResults.apply()
        }
    }
}
