/*
 * Sets up the application when the process starts. It records the instance for applicationId and
 * creates the ServiceHub. refresh then builds the Android services and hands their model and file
 * parts to the shared Model. This happens before the data-access services and the storage holder
 * are initialized.
 */
package com.talrerel.osmose.android

import android.app.Application
import app.services.AppServices
import app.services.ServiceHub
import com.talrerel.osmose.core.model.application.Model
import data.access.Refreshable
import data.access.StorageHolder

class TalrerelApplication : Application(), Refreshable {
    override fun onCreate() {
        super.onCreate()
        instance = this
        ServiceHub.instance = ServiceHub()
        // Runs before the data layer is initialized, so the Model already holds its apps when that
        // layer starts.
        refresh()
        data.access.AppServices.init(this)
        StorageHolder.init()
    }

    /**
     * Starts the Android services and hands the model their texts.
     */
    override fun refresh() {
        val services = AppServices(this)
        services.init()
        AppServices.locator = services
        Model.instance().modelApp = services.getModelApp()
        Model.instance().fileApp = services.getFileApp()
    }

    companion object {
        private lateinit var instance: TalrerelApplication

        /**
         * Throws if called before onCreate, because the lateinit instance is unset until then.
         */
        @JvmStatic
        fun applicationId(): String = instance.packageName
    }
}
