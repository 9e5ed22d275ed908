/*
 * Response model for the version-gating JSON returned by VersionService.
 */
package com.lorlaro.mobile

data class VersionInfo (
    val minimum_version: Int,
    val restricted_versions: MutableList<Int>,
    val age_restricted: Boolean,
)
