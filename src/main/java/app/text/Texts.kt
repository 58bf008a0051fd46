package app.text

/**
 * The text with its first letter title-cased.
 */
fun String.capitalize(): String = replaceFirstChar { it.titlecase() }
