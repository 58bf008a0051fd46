package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import model.PhotoStyle
import java.io.Serializable

/**
 * A catalog of the server; settings stored per catalog are keyed by its id.
 */
class Catalog(val id: String, private val categoryPhotoStyle: PhotoStyle = PhotoStyle.CENTER_CROP) : Serializable {
    fun categoryPhotoStyle(): PhotoStyle = categoryPhotoStyle

    val furniture = ArrayList<Furniture>()

    /**
     * The description tabs its furniture shows, in order.
     */
    val furnitureDescriptionTabs = ArrayList<FurnitureDescTabs.ServerTabs>()

    fun add(item: Furniture) {
        item.ownerCatalog = this
        furniture.add(item)
    }
}
