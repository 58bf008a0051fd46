/*
 * Runs the settings screen. baseActivity is set between attach and detach, and isReady is true
 * only while the view exists. onViewCreated fills the contrast and luminosity sliders from storage
 * and wires them and the menu rows to listeners built around the fragment and an index. Three
 * dialog callbacks cover catalog update, download-all and logout. Catalog reloads run on an IO
 * thread under the subscription key "Catalogs", and any failure reaches the activity's onError
 * while the fragment is attached.
 */
package app.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dialog.BaseDialog
import app.startup.GlideHelper
import com.bumptech.glide.Glide
import com.google.android.material.slider.Slider
import com.talrerel.osmose.android.activities.BaseActivity
import app.ui.views.BaseViewHolder
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import contracts.SettingsView
import engine.RenderEngine
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import prefs.Preferences
import server.CatalogServer

/**
 * The app's settings: the image sliders, the AR filter dialog, the catalog and account actions.
 */
class SettingsFragment : BaseFragment<BaseViewHolder>() {
    /**
     * The screen that hears a settings change; none on the drawer's settings screen.
     */
    var listener: SettingsView? = null

    @JvmField
    var baseActivity: BaseActivity? = null

    /**
     * True from the end of onViewCreated until onDestroyView, so the view's widgets exist while it
     * holds.
     */
    @JvmField
    var isReady = false

    /**
     * Reloads the catalogs.
     */
    @JvmField
    val updateListener: (BaseDialog, Int) -> Unit = { _, _ -> reloadCatalogs() }

    /**
     * Fetches every catalog, and each furniture's photo into the image cache, for use offline.
     */
    @JvmField
    val downloadAllListener: (BaseDialog, Int) -> Unit = { _, _ -> reloadCatalogs(withPhotos = true) }

    /**
     * Signs the user out and clears the stored settings.
     */
    @JvmField
    val logoutListener: (BaseDialog, Int) -> Unit = { dialog, _ ->
        Model.instance().setText(Strings.CREDENTIALS_CURRENT_MAIL, null)
        Preferences.get(dialog.requireContext()).preferences.edit().clear().commit()
    }

    enum class DialogTag {
        LOGOUT,
        UPDATE,
        DOWNLOAD_ALL;

        /**
         * For example, LOGOUT gives the tag SettingsFragment_LOGOUT: the fragment's runtime simple
         * class name, an underscore, then the constant's name.
         */
        fun tag(fragment: SettingsFragment) = fragment.javaClass.simpleName + "_" + name
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the fragment is attached to a context that is not a BaseActivity.
        baseActivity = context as BaseActivity
    }

    override fun onDetach() {
        // Cleared before super, so a reload error arriving after detachment finds no activity and
        // is dropped.
        baseActivity = null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the change listeners are added, so setting the stored values does not fire
        // them.
        refreshViews()
        view.findViewById<Slider>(R.id.fragment_settings_contrast).addOnChangeListener { slider, value, _ ->
            ContrastSliderChanged(this)(slider, value.toDouble())
        }
        view.findViewById<Slider>(R.id.fragment_settings_luminosity).addOnChangeListener { slider, value, _ ->
            LuminositySliderChanged(this)(slider, value.toDouble())
        }
        // Each listener class tells its rows apart by the index passed with the fragment: 0 to 2
        // for MenuClickListener, 0 to 3 for ConfirmClickListener.
        view.findViewById<View>(R.id.fragment_settings_restore_filters).setOnClickListener(MenuClickListener(this, 0))
        view.findViewById<View>(R.id.fragment_settings_update_catalog).setOnClickListener(MenuClickListener(this, 1))
        view.findViewById<View>(R.id.fragment_settings_download_all).apply {
            setOnClickListener(MenuClickListener(this@SettingsFragment, 2))
            // The row stays hidden when GlideHelper does not allow offline mode for these
            // resources.
            visibility = if (GlideHelper.isOfflineModeAllowed(resources, true)) View.VISIBLE else View.GONE
        }
        view.findViewById<View>(R.id.fragment_settings_log_out).setOnClickListener(ConfirmClickListener(this, 0))
        view.findViewById<View>(R.id.fragment_settings_restore_image).setOnClickListener(ConfirmClickListener(this, 1))
        view.findViewById<View>(R.id.fragment_settings_filters).setOnClickListener(ConfirmClickListener(this, 2))
        view.findViewById<View>(R.id.fragment_settings_catalog_change).setOnClickListener(ConfirmClickListener(this, 3))
        // Set last, once every widget is filled and every listener is wired.
        isReady = true
    }

    override fun onDestroyView() {
        isReady = false
        super.onDestroyView()
    }

    /**
     * Shows the stored image values.
     */
    fun refreshViews() {
        // Does nothing before onCreateView or after onDestroyView.
        val root = view ?: return
        root.findViewById<Slider>(R.id.fragment_settings_contrast).value = ContrastValueReader()(root.context).toFloat()
        root.findViewById<Slider>(R.id.fragment_settings_luminosity).value = Preferences.getFloat(root.context, "LUMINOSITY_VALUE")
    }

    /**
     * Has an initialized engine apply the stored tracking filter.
     */
    fun notifyFilterChanged() {
        // When the engine is not initialized, the call is skipped and the stored filter is not
        // applied.
        if (RenderEngine.getInstance().isInitialized()) {
            RenderEngine.getInstance().applyTrackingFilter()
        }
    }

    private fun reloadCatalogs(withPhotos: Boolean = false) {
        val context = requireContext().applicationContext
        subscriptions.subscribe("Catalogs") {
            Completable.fromAction {
                // Fetches the catalogs one id at a time on the IO thread; the first fetch that
                // throws ends the loop, and its error goes to the error handler.
                for (id in CatalogServer.catalogIds(context)) {
                    val catalog = CatalogServer.catalog(context, id)
                    // Glide's disk cache is the one the app's images read.
                    if (withPhotos) {
                        // submit().get() blocks until each photo is cached, so photos load one
                        // after another and a failing photo stops the whole action.
                        catalog.furniture.mapNotNull { it.mainPhoto() }.forEach { Glide.with(context).downloadOnly().load(it).submit().get() }
                    }
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { baseActivity?.onError(it) })
        }
    }
}
