package com.lorlaro.mobile

/**
 * Each entry carries a display label. Declaration order sets each ordinal and the order of
 * entries(), so reordering changes both.
 */
enum class DebugAgeSignalOption(val label: String) {
    /**
     * Only the three verified entries have labels ending in "Allow access".
     */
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
    NULL_STATUS_NO_AGE("Null Status – No Age"),
    NULL_STATUS_CHILD("Null Status – Child"),
    NULL_STATUS_ADULT("Null Status – Adult"),
    /**
     * The label gives a range whose lower bound (17) is above its upper bound (15).
     */
    SUPERVISED_INVALID_BOUNDS("Supervised Invalid Bounds - Child (17–15)"),
    SUPERVISED_BOUNDS_16_TO_17("Supervised Bounds 16–17"),
    SUPERVISED_BOUNDS_13_TO_15("Supervised Bounds 13–15"),
    SUPERVISED_BOUNDS_0_TO_12("Supervised Bounds 0–12"),
    SUPERVISED_BOUNDS_0_TO_17("Supervised Bounds 0–17"),
    SUPERVISED_BOUND_18_18("Supervised Bounds 18-18"),
    /**
     * The label states only an upper bound of 17.
     */
    SUPERVISED_BOUND_UNDER_17("Supervised, up to 17"),
    SUPERVISED_BOUNDS_18_PLUS("Supervised 18+"),
    /**
     * Per their labels, these two entries have a lower bound and no upper bound.
     */
    LOWER_ONLY_CHILD("Lower Bound Only – Child"),
    LOWER_ONLY_ADULT("Lower Bound Only – Adult"),
    /**
     * The remaining entries carry no age data. Each label names a single error condition.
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
