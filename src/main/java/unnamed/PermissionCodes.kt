/*
 * Camera-permission request codes passed to ActivityCompat.requestPermissions by ordinal.
 */
package unnamed

/**
 * Reordering entries changes their ordinals and so the codes sent.
 */
enum class PermissionCodes {
    SEARCH_SCANNER,
    BUYBACK_SCANNER
}
