/*
 * Serializable payload of an account id and tags, compared by value.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class SubscribeToNotificationsObject(val idAccount: Int, val tags: Array<String>) {
    /**
     * Arrays compare by reference in a data class's generated equals, so equality checks tags
     * element by element.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SubscribeToNotificationsObject

        if (idAccount != other.idAccount) return false
        if (!tags.contentEquals(other.tags)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = idAccount
        // This hashes the tag contents, so equal objects give equal hashes.
        result = 31 * result + tags.contentHashCode()
        return result
    }
}
