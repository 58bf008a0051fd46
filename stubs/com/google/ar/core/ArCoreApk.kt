// Stand-in for Google's ARCore device service (com.google.ar.core), which no registry here serves.
// It has only the members the app calls, and answers as a device that cannot run AR: this machine
// has no camera or AR service.
package com.google.ar.core

import android.app.Activity
import android.content.Context
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException

class ArCoreApk private constructor() {
    enum class Availability(val isTransient: Boolean, val isSupported: Boolean, val isUnsupported: Boolean) {
        UNKNOWN_CHECKING(true, false, false),
        UNSUPPORTED_DEVICE_NOT_CAPABLE(false, false, true),
        SUPPORTED_INSTALLED(false, true, false)
    }

    enum class InstallStatus {
        INSTALLED,
        INSTALL_REQUESTED
    }

    fun checkAvailability(context: Context?): Availability = Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE

    fun requestInstall(activity: Activity?, userRequestedInstall: Boolean): InstallStatus =
        throw UnavailableDeviceNotCompatibleException()

    companion object {
        private val instance = ArCoreApk()

        @JvmStatic
        fun getInstance(): ArCoreApk = instance
    }
}
