package com.talrerel.osmose.core.model.enums.furniture

/**
 * The rows of a furniture's description tabs.
 */
enum class FurnitureDescTabs {
    DIVIDER,
    ALBUM,
    DETAILS,
    DETAILS_MORE,
    FULL_DESC;

    /**
     * The tabs a catalog asks for, in its order.
     */
    enum class ServerTabs {
        ALBUM,
        DETAILS,
        DESCRIPTION,
        PHOTO
    }
}
