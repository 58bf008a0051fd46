// Stand-in for ARCore's availability exceptions (see ArCoreApk.kt in stubs/).
package com.google.ar.core.exceptions

open class UnavailableException : Exception()

class UnavailableDeviceNotCompatibleException : UnavailableException()

class UnavailableUserDeclinedInstallationException : UnavailableException()
