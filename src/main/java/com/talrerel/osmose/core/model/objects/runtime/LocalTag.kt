package com.talrerel.osmose.core.model.objects.runtime

import java.io.Serializable

/**
 * A tag of a project: its name and the stored value of its category.
 */
class LocalTag(private val name: String, private val category: String) : Serializable {
    fun name() = name

    fun category() = category

    enum class ProjectTagCategory(val dbValue: String) {
        CUSTOM("custom"),
        CUSTOMER_NAME("customer_name"),
        USER_LOGIN("user_login")
    }
}
