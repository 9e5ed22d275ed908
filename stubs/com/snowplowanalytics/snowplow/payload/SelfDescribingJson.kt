// Stand-in for Snowplow's self-describing JSON: a schema and its data (see Snowplow.kt).
package com.snowplowanalytics.snowplow.payload

data class SelfDescribingJson(val schema: String, val data: Any)
