package sync

/**
 * The file synchronization of the catalogs.
 */
object FileSync {
    object Result {
        /**
         * A catalog element that holds the same file twice.
         */
        class DuplicateFileable(@JvmField val fileableType: String, @JvmField val fileType: String, @JvmField val id: Long)
    }
}
