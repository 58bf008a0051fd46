/*
 * Decides during app opening whether ARCore can be used and saves the answer. checkAvailability
 * starts the flow: it polls again every 200 ms while the answer is transient, then records device
 * support and calls requestInstall. requestInstall ends in storeAvailabilityAndFinish, except when
 * ARCore returns a status other than INSTALLED; then requestInstall must be called again later.
 * storeAvailabilityAndFinish saves isInstalled, sets finished, notifies AppComponents and resumes
 * opening.
 */
package app.startup

import android.util.Log
import app.AppComponents
import com.google.ar.core.ArCoreApk
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException
import com.talrerel.osmose.android.util.AppOpeningManager
import prefs.Preferences
import stats.DeviceInfo
import stats.DeviceStats

class ArCoreInstaller(private val openingManager: AppOpeningManager) {

    companion object {
        const val INITIAL_STATE = 0
    }

    var availabilityChecked = false
        private set

    var isInstalled = false
        private set

    var finished = false
        private set

    var isSupported = false
        private set

    /**
     * Starts true, so the first requestInstall call passes true to ArCoreApk. Any non-INSTALLED
     * status clears it, so later calls pass false.
     */
    private var canRequestInstall = true

    fun storeAvailabilityAndFinish() {
        if (isSupported) {
            Log.d(
                "ARCore",
                "ARCore is " + (if (isInstalled) "" else "not ") + "installed"
            )
        }
        // The activity must be non-null at this point or this line throws. Unsupported devices and
        // refused installs store false.
        Preferences.putBoolean(openingManager.activity!!, "IS_AR_CORE_AVAILABLE", isInstalled)
        finished = true
        AppComponents.onArCoreChecked()
        openingManager.continueOpening()
    }

    fun checkAvailability() {
        ArCoreApk.getInstance().let { arCore ->
            arCore.checkAvailability(openingManager.activity).let { availability ->
                if (availability.isTransient) {
                    Log.d("ARCore", "Availability is not ready yet !")
                    // Polling has no retry limit; it stops only when ARCore returns a
                    // non-transient answer.
                    openingManager.handler.postDelayed({ checkAvailability() }, 200L)
                } else {
                    if (availability.isSupported) {
                        DeviceInfo.ArSupport.SUPPORTED
                    } else if (availability.isUnsupported) {
                        DeviceInfo.ArSupport.UNSUPPORTED
                    } else {
                        DeviceInfo.ArSupport.UNKNOWN
                    }.let { arSupport ->
                        DeviceStats.getInstance().setArSupport(arSupport)
                    }
                    // The UNKNOWN case leaves isSupported false, so requestInstall then finishes
                    // with isInstalled false.
                    isSupported = availability.isSupported
                    availabilityChecked = true
                    Log.d(
                        "ARCore",
                        "This device is " + (if (isSupported) "" else "not ") + "compatible with ARCore"
                    )
                    requestInstall()
                }
            }
        }
    }

    fun requestInstall() {
        if (isSupported) {
            Log.d("ARCore", "Start checking ARCore installation state")
            try {
                ArCoreApk.getInstance().requestInstall(openingManager.activity, canRequestInstall).run {
                    // Only INSTALLED finishes opening here; the other statuses only clear
                    // canRequestInstall.
                    when (this) {
                        ArCoreApk.InstallStatus.INSTALLED -> {
                            isInstalled = true
                            storeAvailabilityAndFinish()
                        }
                        // Opening is not finished here. requestInstall must run again once the
                        // install flow returns.
                        ArCoreApk.InstallStatus.INSTALL_REQUESTED -> {
                            canRequestInstall = false
                        }
                        else -> {
                            canRequestInstall =
                                false
                        }
                    }
                }
            } catch (e: UnavailableUserDeclinedInstallationException) {
                isInstalled = false
                storeAvailabilityAndFinish()
            } catch (e: UnavailableDeviceNotCompatibleException) {
                isInstalled = false
                storeAvailabilityAndFinish()
            }
        } else {
            isInstalled = false
            storeAvailabilityAndFinish()
        }
    }
}
