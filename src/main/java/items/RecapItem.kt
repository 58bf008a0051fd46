package items

/**
 * An item of a recap, with its sub-items.
 */
class RecapItem(val title: String, val children: List<RecapItem> = emptyList()) {
    companion object {
        /**
         * The items and their sub-items in one list; withParents keeps the items that have
         * sub-items.
         */
        fun flatten(items: List<RecapItem>, withParents: Boolean): List<RecapItem> = items.flatMap {
            if (it.children.isEmpty()) listOf(it) else (if (withParents) listOf(it) else emptyList()) + flatten(it.children, withParents)
        }
    }
}
