package com.talrerel.osmose.core.model.objects.runtime

import com.talrerel.osmose.core.model.interfaces.Taggable
import java.io.Serializable
import java.math.BigDecimal
import java.util.Date

/**
 * A saved project: its name, tags and configured products.
 */
class Project(private var name: String) : Serializable, Taggable {
    var id: Long? = null
    var photo: String? = null
    private var lastUpdateDate = Date()
    val tags = ArrayList<LocalTag>()
    val configurations = ArrayList<Configuration>()

    fun name() = name

    fun setName(name: String) {
        this.name = name
    }

    fun tagsOfCategory(category: LocalTag.ProjectTagCategory) = tags.filter { it.category() == category.dbValue }

    fun firstTagOfCategory(category: LocalTag.ProjectTagCategory) = tagsOfCategory(category).firstOrNull()

    /**
     * Removes the tags of the category, then adds tag when there is one.
     */
    fun replaceUniqueTagOfCategory(tag: LocalTag?, category: LocalTag.ProjectTagCategory) {
        tags.removeAll { it.category() == category.dbValue }
        tag?.let { tags.add(it) }
    }

    fun mainPhoto() = photo

    fun basicConfigurations(): List<Configuration> = configurations

    /**
     * Whether every product, or every one selected, has a price.
     */
    fun displayPrice(selected: List<Configuration>? = null) = (selected ?: configurations).all { it.price != null }

    /**
     * The total of the priced products, or of those selected.
     */
    fun price(selected: List<Configuration>? = null): BigDecimal =
        (selected ?: configurations).mapNotNull { it.price }.fold(BigDecimal.ZERO, BigDecimal::add)

    fun priceAsString(selected: List<Configuration>? = null) = Configuration.formatPrice(price(selected))

    fun hasConfigurationWithVariants() = configurations.any { it.variants.isNotEmpty() }

    fun getLastUpdateDate() = lastUpdateDate

    fun setLastUpdateDate(date: Date) {
        lastUpdateDate = date
    }
}
