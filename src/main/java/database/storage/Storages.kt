package database.storage

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/** The stored cart: the configurations added, in order. */
class CartStorage {
    val items = ArrayList<Configuration>()

    fun add(configurations: List<Configuration>) {
        items.addAll(configurations)
    }
}

/** The stored bookmarks. */
class BookmarkStorage
