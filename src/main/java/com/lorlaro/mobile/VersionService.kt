/*
 * Retrofit endpoint; the caller must execute or enqueue the returned Call to get VersionInfo.
 */
package com.lorlaro.mobile

import retrofit2.Call
import retrofit2.http.GET

interface VersionService {

    @GET("general/android-version-gating.json")
    fun getVersionInfo(): Call<VersionInfo>
}
