/*
 * The configurator screen and the cart screen. The configurator takes its title from the session
 * project's name and adds its main fragment once. It holds the top-bar recap that a child view
 * binds and unbinds. It creates recap controllers lazily, one per recap type. The cart builds a
 * two-line list from the stored cart items.
 */
package com.talrerel.osmose.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.SimpleAdapter
import app.startup.ViewHelper
import com.google.android.material.snackbar.Snackbar
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.pergosolar.R
import controllers.Controllers
import controllers.RecapController
import data.access.StorageHolder
import visualization.TopBarRecapView
import visualization.VisualizationMainView

/**
 * The 3D configurator screen.
 */
class VisualizationActivity : BaseActivity() {
    var topBarRecap: TopBarRecapView? = null
        private set

    private val recapControllers = HashMap<Controllers.Type, RecapController>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once at creation, so a later rename does not change this title.
        title = Controllers.visualization().data().session.project.name()
        if (savedInstanceState == null) {
            replaceFragment(VisualizationMainFragment(), "VISUALIZATION")
        }
    }

    fun bindTopBarRecap(view: TopBarRecapView) {
        topBarRecap = view
    }

    fun unbindView(view: VisualizationMainView) {
        // Compares by identity, so an older view unbinding cannot clear the recap a newer view has
        // bound.
        if (topBarRecap === view.topBarRecap()) topBarRecap = null
    }

    fun showMessage(message: String, actionText: String, action: () -> Unit) {
        ViewHelper.showSnackbar(this, R.id.content_frame, message, Snackbar.LENGTH_LONG, actionText, action)
    }

    override fun controller(type: Controllers.Type): Any? = when (type) {
        // getOrPut keeps one controller per type for the activity's life, so RECAP_CART and
        // RECAP_ALL each reuse their own.
        Controllers.Type.RECAP_CART, Controllers.Type.RECAP_ALL -> recapControllers.getOrPut(type) { RecapController(this, type) }
        else -> null
    }

    /**
     * Shows or hides the toolbox's side container.
     */
    fun setToolboxVisible(visible: Boolean) {
        // Does nothing when the layout lacks this container.
        findViewById<View>(R.id.visualization_toolbox_right_container)?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}

/**
 * The cart: the configurations added to it, each with its name and price.
 */
class CartActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.cart)
        // A null price shows as an empty second line. The keys name and price must match the from
        // array below.
        val rows = StorageHolder.cart.items.map { mapOf("name" to it.name(), "price" to (it.priceAsString() ?: "")) }
        findViewById<ViewGroup>(R.id.content_frame).addView(ListView(this).apply {
            adapter = SimpleAdapter(context, rows, android.R.layout.simple_list_item_2, arrayOf("name", "price"), intArrayOf(android.R.id.text1, android.R.id.text2))
        })
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, CartActivity::class.java)
    }
}
