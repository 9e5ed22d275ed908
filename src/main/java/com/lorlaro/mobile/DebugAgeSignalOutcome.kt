package com.lorlaro.mobile

import com.google.android.play.agesignals.AgeSignalsResult

/**
 * Result of [debugAgeSignalOutcome]: either a mocked age-signals payload or
 * the error code of a mocked failure.
 */
sealed class DebugAgeSignalOutcome {
    /** A mocked age-signals result. */
    data class Success(val result: AgeSignalsResult) : DebugAgeSignalOutcome()

    /** A mocked failure carrying its age-signals [errorCode]. */
    data class Error(val errorCode: Int) : DebugAgeSignalOutcome()
}
