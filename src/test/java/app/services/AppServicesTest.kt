/*
 * Robolectric tests check what the started application provides: its registration in
 * AppContextRegistry, the texts the Model answers for several Strings keys, the stores handed out
 * by AppServices, and the clearing of the file cache. The Model is a single shared instance, so
 * the test that changes the current mail resets it in a finally block.
 */
package app.services

import app.appcontext.AppContextRegistry
import app.startup.FontUtils
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppServicesTest {
    private val app = RuntimeEnvironment.getApplication() as TalrerelApplication
    private val model = Model.instance()

    @Test
    fun theStartedAppRegistersItsContextAndGivesItsTexts() {
        // After startup, the registry must hold the application object itself, not a wrapper.
        assertSame(app, AppContextRegistry.registration!!.context)
        assertEquals(app.getString(R.string.products_n), model.text(Strings.CONFIGURATOR_N_PRODUCTS))
        val services = AppServices(app)
        // getStore returns the same object on each call, and that object is also the primary
        // store.
        assertSame(services.getStore(), services.getStore())
        assertSame(services.getStore(), services.getPrimaryStore())
    }

    @Test
    fun localizedStringsFollowTheirRules() {
        assertEquals("Contact us<br/>We will answer quickly", model.text(Strings.CART_EMAIL_CONTACT))
        assertEquals("Module", model.text(Strings.CONFIGURATOR_BANNER_PRODUCT_CHOOSER_TITLE))
        assertEquals(app.packageName, model.text(Strings.APPLICATION_ID))
        // This text is a file path that must exist on disk and end with emptyModel/empty.g3dj.
        val empty = File(model.text(Strings.SCREENSHOTATOR_EMPTY_G3DJ))
        assertTrue(empty.exists() && empty.path.endsWith("emptyModel/empty.g3dj"))

        assertEquals("", model.text(Strings.CREDENTIALS_CURRENT_MAIL))
        model.setText(Strings.CREDENTIALS_CURRENT_MAIL, "ann@example.com")
        try {
            assertEquals("ann@example.com", model.text(Strings.CREDENTIALS_CURRENT_MAIL))
        } finally {
            // Resets the shared model so that other tests do not see this mail.
            model.setText(Strings.CREDENTIALS_CURRENT_MAIL, null)
        }
    }

    @Test
    fun clearingTheFileCacheDeletesTheCopiesAndGlidesCache() {
        // Copies an asset to a file and returns it; the test needs that copy to be deleted by the
        // clear.
        val copy = FontUtils.cacheAsset(app, "emptyModel/shadow.jpg")!!
        val glideCache = File(app.cacheDir, "image_manager_disk_cache").apply { mkdirs() }
        File(glideCache, "entry").writeText("cached")

        // The clear runs on a separate thread, off the main thread, and join makes sure it has
        // finished before the assertions check that both the copy and the cache entries are gone.
        val worker = Thread { AppServices(app).getFileCache().clearFileCache() }
        worker.start()
        worker.join()

        assertFalse(copy.exists())
        assertTrue(glideCache.listFiles().isNullOrEmpty())
    }
}
