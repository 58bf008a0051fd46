package com.talrerel.osmose.core.model.objects.runtime.views

import items.RecapItem

/**
 * What the top banner recaps: its items.
 */
class TopBannerRecap(private val items: List<RecapItem>) {
    fun getItems() = items
}
