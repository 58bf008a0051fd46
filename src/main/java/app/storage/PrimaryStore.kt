package app.storage

/**
 * The store the app's data goes to first.
 */
interface PrimaryStore
