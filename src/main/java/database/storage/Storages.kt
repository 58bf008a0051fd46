package database.storage

/** The stored cart. */
class CartStorage

/** The stored bookmarks. */
class BookmarkStorage
