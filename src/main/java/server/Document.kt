package server

/**
 * A file of the catalog server: its url, its type and what it belongs to.
 */
class Document(private val url: String?, private val fileType: String, private val fileableType: String, private val fileableId: Long) {
    fun url() = url

    fun fileType() = fileType

    fun fileableType() = fileableType

    fun fileableId() = fileableId
}
