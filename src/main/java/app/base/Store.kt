package app.base

import app.storage.PrimaryStore

/**
 * The app's store.
 */
interface Store : PrimaryStore
