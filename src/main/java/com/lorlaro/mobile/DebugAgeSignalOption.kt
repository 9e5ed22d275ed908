/*
 * Maps each debug option to a fixed age-signals outcome so the code that consumes age signals can
 * be exercised without a real Play query. DebugAgeSignalOption pairs each constant with a display
 * label, and debugAgeSignalOutcome turns a constant into either a Success wrapping an
 * AgeSignalsResult, built from user status, age bounds and install ID, or an Error wrapping a Play
 * age-signals error code. The when is an exhaustive expression, so every constant added to the
 * enum needs its own branch or the function fails to compile. Labels are plain text; only the
 * constant itself decides which result is built.
 */
package com.lorlaro.mobile

import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.model.AgeSignalsErrorCode
import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus

/**
 * Each constant carries the label text for display; debugAgeSignalOutcome matches on the constant,
 * not the label, so rewording a label changes nothing in the built result.
 */
enum class DebugAgeSignalOption(val label: String) {
    VERIFIED_NO_AGE("Verified – No Age - Allow access"),
    VERIFIED_CHILD("Verified – Child (13–15) - Allow access"),
    VERIFIED_ADULT("Verified – Adult (18+) - Allow access"),
    SUPERVISED_NO_AGE("Supervised – No Age"),
    SUPERVISED_CHILD("Supervised – Child (0–12)"),
    SUPERVISED_ADULT("Supervised – Adult (18+)"),
    UNKNOWN_NO_AGE("Unknown – No Age"),
    UNKNOWN_CHILD("Unknown – Child (13–15)"),
    UNKNOWN_ADULT("Unknown – Adult"),
    SUPERVISED_DENIED_NO_AGE("Supervised Denied – No Age"),
    SUPERVISED_DENIED_CHILD("Supervised Denied – Child"),
    SUPERVISED_DENIED_ADULT("Supervised Denied – Adult"),
    SUPERVISED_PENDING_NO_AGE("Supervised Pending – No Age"),
    SUPERVISED_PENDING_CHILD("Supervised Pending – Child"),
    SUPERVISED_PENDING_ADULT("Supervised Pending – Adult"),
    /**
     * The three Null Status entries build results with no user status and no install ID set.
     */
    NULL_STATUS_NO_AGE("Null Status – No Age"),
    NULL_STATUS_CHILD("Null Status – Child"),
    NULL_STATUS_ADULT("Null Status – Adult"),
    /**
     * The label lists the range upper-first, matching the inverted bounds 17 and 15 that its
     * branch builds.
     */
    SUPERVISED_INVALID_BOUNDS("Supervised Invalid Bounds - Child (17–15)"),
    SUPERVISED_BOUNDS_16_TO_17("Supervised Bounds 16–17"),
    SUPERVISED_BOUNDS_13_TO_15("Supervised Bounds 13–15"),
    SUPERVISED_BOUNDS_0_TO_12("Supervised Bounds 0–12"),
    SUPERVISED_BOUNDS_0_TO_17("Supervised Bounds 0–17"),
    SUPERVISED_BOUND_18_18("Supervised Bounds 18-18"),
    SUPERVISED_BOUND_UNDER_17("Supervised, up to 17"),
    SUPERVISED_BOUNDS_18_PLUS("Supervised 18+"),
    /**
     * Lower Bound Only entries set no upper bound: the child entry uses lower 15 with supervised
     * status, the adult entry lower 18 with no status.
     */
    LOWER_ONLY_CHILD("Lower Bound Only – Child"),
    LOWER_ONLY_ADULT("Lower Bound Only – Adult"),
    /**
     * The remaining ten constants each map one-to-one to an AgeSignalsErrorCode and produce an
     * Error outcome rather than a result.
     */
    ERROR_API_NOT_AVAILABLE("Error – API Not Available"),
    ERROR_PLAY_STORE_NOT_FOUND("Error – Play Store Not Found"),
    ERROR_PLAY_SERVICES_NOT_FOUND("Error – Play Services Not Found"),
    ERROR_NETWORK("Error – Network Error"),
    ERROR_CANNOT_BIND("Error – Cannot Bind To Service"),
    ERROR_PLAY_STORE_OUTDATED("Error – Play Store Outdated"),
    ERROR_PLAY_SERVICES_OUTDATED("Error – Play Services Outdated"),
    ERROR_CLIENT_TRANSIENT("Error – Client Transient Error"),
    ERROR_APP_NOT_OWNED("Error – App Not Owned"),
    ERROR_INTERNAL("Error – Internal Error"),
}

/**
 * Builds the mocked age-signals outcome for the option picked in the debug picker.
 *
 * userStatus values used below: 0 = verified, 1 = supervised,
 * 2 = supervised approval pending, 3 = supervised approval denied, 4 = unknown.
 * Error outcomes carry the Play age-signals error code.
 */
fun debugAgeSignalOutcome(option: DebugAgeSignalOption): DebugAgeSignalOutcome =
    when (option) {
        // Verified with no bounds: only status and install ID are set, so the result carries no
        // age range. Every branch that sets a status also sets this same install ID string.
        DebugAgeSignalOption.VERIFIED_NO_AGE -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setUserStatus(AgeSignalsVerificationStatus.VERIFIED)
                .setInstallId("android-dev-installId-1234")
                .build(),
        )
        // Setter order on the builder does not matter; branches below call the bound setters
        // before or after the status and install ID and end with the same fields.
        DebugAgeSignalOption.VERIFIED_CHILD -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setAgeLower(13)
                .setAgeUpper(15)
                .setUserStatus(AgeSignalsVerificationStatus.VERIFIED)
                .setInstallId("android-dev-installId-1234")
                .build(),
        )
        // Only a lower bound of 18 is set, leaving the upper bound open; this is the shape the
        // adult options use throughout the function.
        DebugAgeSignalOption.VERIFIED_ADULT -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setAgeLower(18)
                .setUserStatus(AgeSignalsVerificationStatus.VERIFIED)
                .setInstallId("android-dev-installId-1234")
                .build(),
        )
        DebugAgeSignalOption.SUPERVISED_NO_AGE -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED)
                .setInstallId("android-dev-installId-1234")
                .build(),
        )
        // Same status, install ID and bounds 0 to 12 as SUPERVISED_BOUNDS_0_TO_12, so the two
        // options yield equal results under different labels.
        DebugAgeSignalOption.SUPERVISED_CHILD -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED)
                .setInstallId("android-dev-installId-1234")
                .setAgeLower(0)
                .setAgeUpper(12)
                .build(),
        )
        // Same fields as SUPERVISED_BOUNDS_18_PLUS: supervised status, install ID and lower bound
        // 18 with no upper bound.
        DebugAgeSignalOption.SUPERVISED_ADULT -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED)
                .setInstallId("android-dev-installId-1234")
                .setAgeLower(18)
                .build(),
        )
        // The Supervised Bounds options step through adjacent ranges 16–17, 13–15 and 0–12, and
        // 0–17 spans all three.
        DebugAgeSignalOption.SUPERVISED_BOUNDS_16_TO_17 -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setAgeLower(16)
                .setAgeUpper(17)
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED)
                .setInstallId("android-dev-installId-1234")
                .build(),
        )
        DebugAgeSignalOption.SUPERVISED_BOUNDS_13_TO_15 -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED)
                .setInstallId("android-dev-installId-1234")
                .setAgeLower(13)
                .setAgeUpper(15)
                .build(),
        )
        DebugAgeSignalOption.SUPERVISED_BOUNDS_0_TO_12 -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED)
                .setInstallId("android-dev-installId-1234")
                .setAgeLower(0)
                .setAgeUpper(12)
                .build(),
        )
        DebugAgeSignalOption.SUPERVISED_BOUNDS_0_TO_17 -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED)
                .setInstallId("android-dev-installId-1234")
                .setAgeLower(0)
                .setAgeUpper(17)
                .build(),
        )
        // Unknown status with neither bound set.
        DebugAgeSignalOption.UNKNOWN_NO_AGE -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setUserStatus(AgeSignalsVerificationStatus.UNKNOWN)
                .setInstallId("android-dev-installId-1234")
                .build(),
        )
        DebugAgeSignalOption.UNKNOWN_CHILD -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setAgeLower(13)
                .setAgeUpper(15)
                .setUserStatus(AgeSignalsVerificationStatus.UNKNOWN)
                .setInstallId("android-dev-installId-1234")
                .build(),
        )
        DebugAgeSignalOption.UNKNOWN_ADULT -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setUserStatus(AgeSignalsVerificationStatus.UNKNOWN)
                .setInstallId("android-dev-installId-1234")
                .build(),
        )
        // Denied and pending options reuse the three shapes of the verified options: no bounds,
        // bounds 13 to 15, and lower bound 18 alone; only the status differs.
        DebugAgeSignalOption.SUPERVISED_DENIED_NO_AGE -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED)
                .setInstallId("android-dev-installId-1234")
                .build(),
        )
        DebugAgeSignalOption.SUPERVISED_DENIED_CHILD -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setAgeLower(13)
                .setAgeUpper(15)
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED)
                .setInstallId("android-dev-installId-1234")
                .build(),
        )
        DebugAgeSignalOption.SUPERVISED_DENIED_ADULT -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setAgeLower(18)
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED)
                .setInstallId("android-dev-installId-1234")
                .build(),
        )
        // Pending status with no bounds, mirroring SUPERVISED_DENIED_NO_AGE apart from the status.
        DebugAgeSignalOption.SUPERVISED_PENDING_NO_AGE -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_PENDING)
                .setInstallId("android-dev-installId-1234")
                .build(),
        )
        DebugAgeSignalOption.SUPERVISED_PENDING_CHILD -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setAgeLower(13)
                .setAgeUpper(15)
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_PENDING)
                .setInstallId("android-dev-installId-1234")
                .build(),
        )
        DebugAgeSignalOption.SUPERVISED_PENDING_ADULT -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setAgeLower(18)
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_PENDING)
                .setInstallId("android-dev-installId-1234")
                .build(),
        )
        // A bare build with no setter calls, so status, bounds and install ID are all left unset.
        DebugAgeSignalOption.NULL_STATUS_NO_AGE -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .build(),
        )
        // Bounds 13 to 17 with no status; this range is wider than the 13–15 used by the verified,
        // unknown, denied and pending child options.
        DebugAgeSignalOption.NULL_STATUS_CHILD -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setAgeLower(13)
                .setAgeUpper(17)
                .build(),
        )
        // Lower bound 18 alone, with neither status nor install ID set.
        DebugAgeSignalOption.NULL_STATUS_ADULT -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setAgeLower(18)
                .build(),
        )
        // Lower bound above the upper bound.
        DebugAgeSignalOption.SUPERVISED_INVALID_BOUNDS -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED)
                .setInstallId("android-dev-installId-1234")
                .setAgeLower(17)
                .setAgeUpper(15)
                .build(),
        )
        DebugAgeSignalOption.SUPERVISED_BOUNDS_18_PLUS -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setAgeLower(18)
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED)
                .setInstallId("android-dev-installId-1234")
                .build(),
        )
        // Equal lower and upper bounds of 18 form a range that holds a single age.
        DebugAgeSignalOption.SUPERVISED_BOUND_18_18 -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setAgeLower(18)
                .setAgeUpper(18)
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED)
                .setInstallId("android-dev-installId-1234")
                .build(),
        )
        // The only branch that sets an upper bound (17) without a lower one, so the range is open
        // at the bottom.
        DebugAgeSignalOption.SUPERVISED_BOUND_UNDER_17 -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setAgeUpper(17)
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED)
                .setInstallId("android-dev-installId-1234")
                .build(),
        )
        // Lower bound 15 alone with supervised status; 15 is below the 18 used by the adult
        // lower-only cases, so the open-ended range starts under 18.
        DebugAgeSignalOption.LOWER_ONLY_CHILD -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED)
                .setInstallId("android-dev-installId-1234")
                .setAgeLower(15)
                .build(),
        )
        // The only branch that sets an install ID without any user status.
        DebugAgeSignalOption.LOWER_ONLY_ADULT -> DebugAgeSignalOutcome.Success(
            AgeSignalsResult.builder()
                .setInstallId("android-dev-installId-1234")
                .setAgeLower(18)
                .build(),
        )
        // Error branches build no AgeSignalsResult; each carries only the error code named by its
        // constant.
        DebugAgeSignalOption.ERROR_API_NOT_AVAILABLE -> DebugAgeSignalOutcome.Error(AgeSignalsErrorCode.API_NOT_AVAILABLE)
        DebugAgeSignalOption.ERROR_PLAY_STORE_NOT_FOUND -> DebugAgeSignalOutcome.Error(AgeSignalsErrorCode.PLAY_STORE_NOT_FOUND)
        DebugAgeSignalOption.ERROR_PLAY_SERVICES_NOT_FOUND -> DebugAgeSignalOutcome.Error(AgeSignalsErrorCode.PLAY_SERVICES_NOT_FOUND)
        DebugAgeSignalOption.ERROR_NETWORK -> DebugAgeSignalOutcome.Error(AgeSignalsErrorCode.NETWORK_ERROR)
        DebugAgeSignalOption.ERROR_CANNOT_BIND -> DebugAgeSignalOutcome.Error(AgeSignalsErrorCode.CANNOT_BIND_TO_SERVICE)
        DebugAgeSignalOption.ERROR_PLAY_STORE_OUTDATED -> DebugAgeSignalOutcome.Error(AgeSignalsErrorCode.PLAY_STORE_VERSION_OUTDATED)
        DebugAgeSignalOption.ERROR_PLAY_SERVICES_OUTDATED -> DebugAgeSignalOutcome.Error(AgeSignalsErrorCode.PLAY_SERVICES_VERSION_OUTDATED)
        DebugAgeSignalOption.ERROR_CLIENT_TRANSIENT -> DebugAgeSignalOutcome.Error(AgeSignalsErrorCode.CLIENT_TRANSIENT_ERROR)
        DebugAgeSignalOption.ERROR_APP_NOT_OWNED -> DebugAgeSignalOutcome.Error(AgeSignalsErrorCode.APP_NOT_OWNED)
        DebugAgeSignalOption.ERROR_INTERNAL -> DebugAgeSignalOutcome.Error(AgeSignalsErrorCode.INTERNAL_ERROR)
    }
