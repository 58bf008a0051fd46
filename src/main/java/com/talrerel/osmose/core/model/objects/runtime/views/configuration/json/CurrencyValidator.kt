/*
 * Holds the reference currency across calls on one instance: the first configuration validated
 * fixes it, and each later one is compared with it.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration.json

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Keeps the summary's first currency; when strict, another currency fails.
 */
class CurrencyValidator(private val strict: Boolean) {
    private var currency: String? = null

    fun validateCurrency(configuration: Configuration): String {
        val current = configuration.currency()
        // The first call finds currency null, so it stores current and compares it with itself.
        // With EUR first and then USD, the call throws only when strict; otherwise it returns USD
        // and EUR stays stored.
        val first = currency ?: current.also { currency = it }
        if (strict && current != first) {
            throw IllegalStateException("Currency $current differs from $first")
        }
        return current
    }
}
