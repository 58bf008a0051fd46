package com.talrerel.osmose.android.runtimeObjects.navigation.projects

import android.os.Parcel
import android.os.Parcelable

/**
 * The project a details screen shows.
 */
class ProjectNavigationItem(val projectId: Long?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(projectId)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ProjectNavigationItem> {
        override fun createFromParcel(source: Parcel) = ProjectNavigationItem(source.readValue(Long::class.java.classLoader) as Long?)

        override fun newArray(size: Int) = arrayOfNulls<ProjectNavigationItem>(size)
    }
}
