package com.talrerel.osmose.android

import android.app.Application

class TalrerelApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: TalrerelApplication

        @JvmStatic
        fun applicationId(): String = instance.packageName
    }
}
