/*
 * Checks what the application object sets up for push messages and analytics, driving Braze's
 * Firebase messaging service and notification trampoline inside Robolectric. push hands the
 * service a message and waits for a notification. open fires the notification's content intent and
 * runs the trampoline. Both poll with settle because the SDK answers on other threads. The push
 * flag in shared preferences is what the website bridge writes, and it decides whether a push is
 * shown.
 */
package com.lorlaro.mobile

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.braze.Braze
import com.braze.BrazeActivityLifecycleCallbackListener
import com.braze.push.BrazeFirebaseMessagingService
import com.braze.push.NotificationTrampolineActivity
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.snowplowanalytics.snowplow.Snowplow
import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import unnamed.CustomBrazeNotificationFactory
import unnamed.WebsiteJsInterface

class AppTest : HostedTest() {
    /**
     * Read afresh on every access from the Firebase token task; it is compared with what Braze
     * registered only after settle has waited for that registration.
     */
    private val token get() = FirebaseMessaging.getInstance().token.result
    /**
     * Null until something writes the key; the bridge writes "1" when subscribing and "0" when
     * unsubscribing.
     */
    private val pushFlag get() = app.getSharedPreferences("com.lorlaro.mobile.sharedPreferences", Context.MODE_PRIVATE)
        .getString("push_notifications_enabled", null)

    /** A Braze push, handed to the app as Firebase Cloud Messaging hands it to its service. */
    private fun push(extra: String): Notification? {
        // The service reads only the data map: "_ab" marks the message as a Braze push, "t" and
        // "a" give its title and text, and "extra" is a JSON object of custom keys such as tbLink.
        Robolectric.setupService(BrazeFirebaseMessagingService::class.java).onMessageReceived(
            RemoteMessage(mapOf("_ab" to "true", "t" to "New books", "a" to "In store now", "extra" to extra)))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        settle { notifications.allNotifications.isNotEmpty() }
        // Null when no notification appeared within settle's rounds, as after unsubscribing, or
        // when more than one was posted.
        return notifications.allNotifications.singleOrNull()
    }

    /** Opens [notification] as the user would, through Braze's trampoline; the activities started. */
    private fun open(notification: Notification): List<android.content.Intent> {
        notification.contentIntent.send()
        idle()
        // Sending the content intent only queues the trampoline's start, which Robolectric does
        // not run, so the queued intent is built into the activity by hand after idle has
        // delivered it.
        Robolectric.buildActivity(NotificationTrampolineActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val started = mutableListOf<android.content.Intent>()
        // The condition always answers false, so settle runs its full hundred rounds and collects
        // every activity started later from other threads.
        settle { shadowOf(app).nextStartedActivity?.let { started += it }; false }
        return started
    }

    @Test fun `the app configures Braze, hands it the FCM token and creates the tracker`() {
        // Token registration happens off the main thread; waiting for it keeps the equality check
        // below from racing it.
        settle { Braze.getInstance(app).registeredPushToken != null }
        assertTrue(Braze.customBrazeNotificationFactory is CustomBrazeNotificationFactory)
        assertEquals(token, Braze.getInstance(app).registeredPushToken)
        // Application keeps its registered lifecycle callbacks in this private field; reading it
        // shows that Braze's listener was registered.
        val callbacks = ReflectionHelpers.getField<List<Any>>(app, "mActivityLifecycleCallbacks")
        assertTrue(callbacks.any { it is BrazeActivityLifecycleCallbackListener })
        // The default tracker must exist and post to the collector named in the string resources.
        assertEquals(app.getString(R.string.snowplow_collector_endpoint), Snowplow.getDefaultTracker()!!.endpoint)
    }

    @Test fun `an opened push with tbLink starts MainActivity with it, received and deleted are logged`() {
        val notification = push("""{"tbLink":"https://www.bookshop.example/books"}""")!!
        // Braze is a process-wide singleton: each test's App subscribes to it once more.
        val mains = open(notification).filter { it.component?.className == MainActivity::class.java.name }
        assertTrue(mains.isNotEmpty() && mains.all { it.getStringExtra("tbLink") == "https://www.bookshop.example/books" })
        // A second push, with no custom keys, is dismissed by sending its delete intent, which the
        // test expects to produce the "message deleted" log.
        push("{}")!!.deleteIntent.send()
        settle { ShadowLog.getLogsForTag("TBMobileApp").any { it.msg == "message deleted" } }
        val logs = ShadowLog.getLogsForTag("TBMobileApp").map { it.msg }
        assertTrue(logs.contains("message received") && logs.contains("message deleted"))
    }

    @Test fun `an opened push without tbLink starts no MainActivity from the app`() {
        // An empty extra carries no tbLink, so no MainActivity may be among the started
        // activities.
        val started = open(push("{}")!!)
        assertFalse(started.any { it.component?.className == MainActivity::class.java.name })
    }

    @Test fun `the bridge's subscribe sets the Braze user, registers the token and enables pushes`() {
        // The bridge is the object the page reaches under the name lorlaroApp; launch loads the
        // website first so that it is registered.
        val bridge = web(launch()).getJavascriptInterface("lorlaroApp") as WebsiteJsInterface
        // idAccount arrives as a JSON number and becomes the Braze user id "42"; the user change
        // is asynchronous, hence the settle below.
        bridge.subscribeToNotifications("""{"idAccount": 42, "tags": ["books"]}""")
        settle { Braze.getInstance(app).currentUser?.userId == "42" }
        assertEquals("42", Braze.getInstance(app).currentUser?.userId)
        assertEquals(token, Braze.getInstance(app).registeredPushToken)
        assertEquals("1", pushFlag)
        // A string idAccount fails while decoding, and the exception reaches the caller of the
        // bridge method.
        assertThrows(SerializationException::class.java) { bridge.subscribeToNotifications("""{"idAccount": "x"}""") }
    }

    @Test fun `after the bridge's unsubscribe a push is not shown`() {
        (web(launch()).getJavascriptInterface("lorlaroApp") as WebsiteJsInterface).unsubscribeToNotifications()
        // Unsubscribing writes the flag at once, before any push arrives.
        assertEquals("0", pushFlag)
        assertNull(push("{}"))
        // With the flag at "0" the notification factory builds nothing and logs the check under
        // its own tag.
        assertTrue(ShadowLog.getLogsForTag("NotificationFactory").any { it.msg == "is push enabled? false" })
    }
}
