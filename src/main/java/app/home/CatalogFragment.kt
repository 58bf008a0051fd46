/*
 * Shows a catalog fetched in the background, with the catalog id taken from the arguments set by
 * newInstance. The load writes catalog off the main thread and then refreshes the list on it.
 * Tapping a furniture row builds a Configuration and hands it to the presenter. When the
 * configuration has loaded, the furniture's description tabs are listed.
 */
package app.home

import adapters.FurnitureTabsAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.os.bundleOf
import app.ui.views.BaseViewHolder
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Catalog
import data.access.Refreshable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import server.CatalogServer
import views.ConfigurationView

/**
 * A catalog's furniture; a tapped one shows its description tabs.
 */
class CatalogFragment : BaseFragment<BaseViewHolder>(), Refreshable, ConfigurationView {
    var catalog: Catalog? = null
        private set

    /**
     * Created on first use, which is the first tap or else onDestroy, and adds this fragment to
     * the presenter's observers.
     */
    val presenter by lazy { ProjectConfigPresenter(mainActivity).also { it.observers.items.add(this) } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_catalog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // catalog!! expects taps only after the load has filled the list; position indexes the
        // same furniture list refresh shows.
        view.findViewById<ListView>(R.id.fragment_catalog_furniture).setOnItemClickListener { _, _, position, _ ->
            val furniture = catalog!!.furniture[position]
            presenter.load(
                Configuration(furniture.name(), null, null, furniture.mainPhoto(), furniture, furniture.predefinedProject, furniture.collection)
            )
        }
        val id = requireArguments().getString(CATALOG_ID_KEY)!!
        val context = requireContext().applicationContext
        // The catalog is read on an io thread; the refresh or error handler then runs on the main
        // thread.
        subscriptions.subscribe("CatalogLoad") {
            Completable.fromAction { catalog = CatalogServer.catalog(context, id) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RefreshRunnable(this, 0), ShowErrorFromPrimaryMapper(this))
        }
    }

    /**
     * Lists the catalog's furniture.
     */
    override fun refresh() {
        // Does nothing once the view is gone; a null catalog lists nothing.
        val list = view?.findViewById<ListView>(R.id.fragment_catalog_furniture) ?: return
        list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, catalog?.furniture.orEmpty().map { it.name() })
    }

    override fun onConfigurationLoaded() {
        val tabs = view?.findViewById<ListView>(R.id.fragment_catalog_tabs) ?: return
        tabs.adapter = FurnitureTabsAdapter(tabs.context, ArrayList(presenter.viewState.tabs))
    }

    override fun onDestroy() {
        // Touching presenter here creates it if it was never used.
        presenter.subscriptions.clear()
        super.onDestroy()
    }

    companion object {
        private const val CATALOG_ID_KEY = "CatalogIdKey"

        fun newInstance(id: String) = CatalogFragment().apply { arguments = bundleOf(CATALOG_ID_KEY to id) }
    }
}
