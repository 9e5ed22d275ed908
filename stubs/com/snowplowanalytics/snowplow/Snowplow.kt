// Stand-in for the Snowplow tracker: its collector can't be had here. The tracker keeps what it
// tracks, in order, and logs each event with its collector endpoint.
package com.snowplowanalytics.snowplow

import android.content.Context
import android.util.Log
import com.snowplowanalytics.snowplow.event.SelfDescribing

object Snowplow {
    private var defaultTracker: TrackerController? = null

    @JvmStatic
    fun createTracker(context: Context, namespace: String, endpoint: String): TrackerController =
        TrackerController(namespace, endpoint).also { defaultTracker = it }

    @JvmStatic
    fun getDefaultTracker(): TrackerController? = defaultTracker
}

class TrackerController(val namespace: String, val endpoint: String) {
    val tracked = mutableListOf<SelfDescribing>()

    fun track(event: SelfDescribing) {
        tracked += event
        Log.i("Snowplow", "$namespace -> $endpoint: ${event.eventData}")
    }
}
