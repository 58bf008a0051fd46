/*
 * Classifies the device's current connection into one of three types. On API 23 and later it uses
 * network capabilities, and on earlier versions it uses the older network info.
 */
package app.startup

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/**
 * Returns the current connection type using [ConnectivityManager].
 *
 * @param context Android context.
 */
fun connectionType(context: Context): ConnectionType {
  val connectivityService = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

  return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    // With no active network the function returns NO_NETWORK at once, and if capabilities can't be
    // read it returns OTHER.
    val activeNetwork =
      connectivityService.activeNetwork ?: return ConnectionType.NO_NETWORK
    val capabilities =
      connectivityService.getNetworkCapabilities(activeNetwork) ?: return ConnectionType.OTHER
    if (!capabilities.hasCapability(
        NetworkCapabilities.NET_CAPABILITY_INTERNET,
      )
    ) {
      ConnectionType.NO_NETWORK
    } else if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
      // Any internet-capable network not flagged unmetered counts as mobile, so metered Wi-Fi
      // lands here too.
      ConnectionType.MOBILE_CONNECTION
    } else {
      ConnectionType.OTHER
    }
  } else {
    val networkInfo =
      (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
    // Only TYPE_MOBILE maps to mobile, and every other connected type maps to OTHER.
    if (networkInfo == null || !networkInfo.isConnected) {
      ConnectionType.NO_NETWORK
    } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
      ConnectionType.MOBILE_CONNECTION
    } else {
      ConnectionType.OTHER
    }
  }
}

enum class ConnectionType {
  NO_NETWORK,
  MOBILE_CONNECTION,
  OTHER,
}
