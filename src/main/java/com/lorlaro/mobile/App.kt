/*
 * Sets up app-wide services when the process starts: Braze messaging, Firebase push tokens and a
 * Snowplow tracker. onCreate configures Braze first, then attaches its activity lifecycle
 * listener, then fetches the Firebase token that is handed to the configured Braze instance. The
 * push event subscription reacts to notification opens by launching MainActivity with the deep
 * link carried in the Braze extras. Received and deleted notifications are only logged.
 */
package com.lorlaro.mobile

import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.util.Log
import com.braze.Braze
import com.braze.BrazeActivityLifecycleCallbackListener
import com.braze.configuration.BrazeConfig
import com.braze.enums.BrazePushEventType
import com.braze.events.BrazePushEvent
import com.braze.support.BrazeLogger
import com.google.firebase.messaging.FirebaseMessaging
import com.snowplowanalytics.snowplow.Snowplow
import kotlin.random.Random
import unnamed.Constants
import unnamed.CustomBrazeNotificationFactory

class App : Application() {

    companion object {
        private const val TAG = "TBMobileApp"
    }

    override fun onCreate() {
        super.onCreate()

        BrazeLogger.enableVerboseLogging()

        // configure Braze runtime
        configureBrazeAtRuntime()

        // Registered after Braze.configure so the listener reports activity starts and stops to a
        // Braze instance that already has this config.
        registerActivityLifecycleCallbacks(BrazeActivityLifecycleCallbackListener())

        registerFirebasePath()

        registerSnowplowTracker()
    }

    private fun configureBrazeAtRuntime() {
        val brazeConfig = BrazeConfig.Builder()
            .setAdmMessagingRegistrationEnabled(false) // disable adm registration
            .setHandlePushDeepLinksAutomatically(true)
            .setSmallNotificationIcon(R.mipmap.notification_icon.toString())
            .setTriggerActionMinimumTimeIntervalSeconds(5) // 5 seconds
            .setIsLocationCollectionEnabled(false) // turn off location tracking
            .setNewsfeedVisualIndicatorOn(true)
            .setDefaultNotificationAccentColor(resources.getColor(R.color.tb_teal))
            .setBadNetworkDataFlushInterval(120) // 120 seconds
            .setGoodNetworkDataFlushInterval(60) // 60 seconds
            .setGreatNetworkDataFlushInterval(10) // 10 seconds
            .build()


        // Set before configure so the custom factory is in place when Braze builds notifications.
        Braze.customBrazeNotificationFactory = CustomBrazeNotificationFactory()
        Braze.configure(this, brazeConfig)

        Braze.getInstance(baseContext).subscribeToPushNotificationEvents { event: BrazePushEvent ->

            val isOpened = event.eventType == BrazePushEventType.NOTIFICATION_OPENED
            val isReceived = event.eventType == BrazePushEventType.NOTIFICATION_RECEIVED
            val isDeleted = event.eventType == BrazePushEventType.NOTIFICATION_DELETED
            // Only the opened branch assigns deepLink; the other branches never read it.
            var deepLink: String?

            val extras = event.notificationPayload.brazeExtras
            when {
                isReceived -> {
                    Log.i(TAG, "message received")
                }
                isOpened -> { // open the app with the deep link when a notification is opened
                    // A missing or empty link value makes the opened event do nothing beyond this
                    // lookup.
                    deepLink = extras.getString(Constants.TBLINK)

                    if (!deepLink.isNullOrEmpty()) {
                        try {
                            val intent = Intent(
                                baseContext,
                                MainActivity::class.java
                            )
                            intent.putExtra(Constants.TBLINK, deepLink)
                            // A random request code makes it unlikely that this matches an earlier
                            // PendingIntent. If it does match, FLAG_UPDATE_CURRENT replaces the
                            // old extras with this link. send() then starts MainActivity.
                            PendingIntent
                                .getActivity(
                                    baseContext,
                                    Random.Default.nextInt(),
                                    intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                                )
                                .send()
                        } catch (e: Exception) {
                            // Any failure is logged and not rethrown, so one bad open does not
                            // escape the push event callback.
                            Log.e(TAG, e.toString())
                        }
                    }
                }
                isDeleted -> {
                    Log.i(TAG, "message deleted")
                }
            }
        }
    }

    private fun registerFirebasePath() {

        // fetch current token
        // send this to braze

        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // task.result is only read on success; it holds the current FCM registration
                // token.
                val fcmPushToken = task.result

                Log.i(TAG, "================")
                Log.i(TAG, "Registering firebase token in Application class: $fcmPushToken")
                Log.i(TAG, "================")

                // This runs asynchronously, after onCreate has returned. It gives Braze the token
                // that push delivery to this device depends on.
                Braze.getInstance(this).registeredPushToken = fcmPushToken
            } else {
                Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                // The return leaves only the listener lambda. On failure no token is passed to
                // Braze in this call.
                return@addOnCompleteListener
            }
        }
    }

    private fun registerSnowplowTracker() {
        val collectorAppId = "androidAppTracker"
        // The endpoint comes from a string resource, so it can change without code edits. The app
        // id is fixed.
        val collectorUrl = resources.getString(R.string.snowplow_collector_endpoint)
        Snowplow.createTracker(
            applicationContext,
            collectorAppId,
            collectorUrl
        )
    }

}
