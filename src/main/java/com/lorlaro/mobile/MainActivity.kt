package com.lorlaro.mobile

/**
 * Private, so only code in this file can reference it.
 */
private const val LOG_AGE_RANGE_URL = "https://www.shop.example/api/device/logAgeRange"

/**
 * SharedPreferences key holding the debug [DebugAgeSignalOption] picked by the
 * tester on the splash-screen picker.
 */
private const val KEY_DEBUG_AGE_SIGNAL = "debug_age_signal_option"
