// Stand-in for the referral service's SDK (io.branch.sdk.android:library, not served here): it
// keeps the one instance the app asks for, with no session and no network.
package io.branch.referral

import android.content.Context

class Branch private constructor(val context: Context) {
    companion object {
        private var instance: Branch? = null

        @JvmStatic
        @Synchronized
        fun getAutoInstance(context: Context): Branch =
            instance ?: Branch(context.applicationContext).also { instance = it }
    }
}
