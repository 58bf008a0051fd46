package catalog

/**
 * Access to a catalog for a user, ordered by name then by user id.
 */
data class CatalogAccess(val name: String, val photo: String?, val userId: String) : Comparable<CatalogAccess> {
    override fun compareTo(other: CatalogAccess): Int {
        return when (compareValues(name, other.name)) {
            // Equal names fall back to userId, and photo never affects the order.
            0 -> compareValues(userId, other.userId)
            else -> compareValues(name, other.name)
        }
    }
}
