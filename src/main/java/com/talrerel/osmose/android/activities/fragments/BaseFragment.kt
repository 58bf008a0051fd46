package com.talrerel.osmose.android.activities.fragments

import android.os.Bundle
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.ui.views.BaseViewHolder
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.pergosolar.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import subscriptions.Subscriptions

/**
 * A screen's fragment in a BaseActivity: its view holder while the view lives, its subscriptions
 * and its background jobs.
 */
abstract class BaseFragment<H : BaseViewHolder> : Fragment() {
    enum class DisplayMode {
        NORMAL,
        DRAWER
    }

    var displayMode = DisplayMode.NORMAL

    val isInDrawer: Boolean
        get() = displayMode == DisplayMode.DRAWER

    val mainActivity: BaseActivity?
        get() = activity as BaseActivity?

    val subscriptions = Subscriptions()

    val jobs = Jobs()

    private var holder: H? = null

    private var displayed = false

    fun isLargeScreen() = resources.getBoolean(R.bool.is_tablet)

    open fun createHolder(root: View): H? = null

    fun setupWithBundle(root: View, savedInstanceState: Bundle?) {
        holder = createHolder(root)?.also { it.onBind(savedInstanceState) }
    }

    /**
     * Runs block on the view holder, while the view lives.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : BaseViewHolder> withView(block: T.() -> Unit) {
        (holder as T?)?.block()
    }

    /**
     * Runs block on the view holder, else default.
     */
    fun <R> runOnViewOrDefault(default: () -> R, block: H.() -> R): R = holder?.block() ?: default()

    /**
     * Runs block on the view holder, posted to the main thread.
     */
    fun runOnViewOnUiThread(block: H.() -> Unit) {
        view?.post { holder?.block() }
    }

    /**
     * Runs block on the view holder with the child fragment manager.
     */
    fun childFragmentOperation(block: H.(FragmentManager) -> Unit) {
        holder?.block(childFragmentManager)
    }

    /**
     * Runs block with the activity's fragment manager: while the view lives, or at any time with
     * anytime set.
     */
    fun activityFragmentOperation(anytime: Boolean = false, block: (FragmentManager) -> Unit) {
        if (anytime || holder != null) {
            activity?.let { block(it.supportFragmentManager) }
        }
    }

    /**
     * Runs block now, or once the drawer of the activity closes.
     */
    fun runAfterMenuClosed(block: () -> Unit, @Suppress("UNUSED_PARAMETER") tag: Any?) {
        val drawer = activity?.findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer == null || !drawer.isDrawerOpen(GravityCompat.START)) {
            block()
            return
        }
        drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerClosed(drawerView: View) {
                drawer.removeDrawerListener(this)
                block()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        if (!displayed) onDisplayed()
    }

    /**
     * Called on each resume until notifyDisplayed.
     */
    open fun onDisplayed() {
        notifyDisplayed()
    }

    fun notifyDisplayed() {
        displayed = true
    }

    open fun showsBackButton() = true

    /**
     * Whether the fragment handled back.
     */
    open fun onBackPressed() = false

    /**
     * Whether the fragment handled the toolbar's up.
     */
    open fun onUpPressed() = false

    override fun onDestroyView() {
        subscriptions.clear()
        holder?.clear()
        holder = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        jobs.cancel()
        super.onDestroy()
    }

    /**
     * Coroutines under keys: a new launch cancels the key's older one.
     */
    class Jobs {
        private val scope = MainScope()
        private val running = HashMap<String, Job>()

        fun launch(key: String, dispatcher: CoroutineDispatcher, block: suspend CoroutineScope.() -> Unit) {
            running.put(key, scope.launch(dispatcher, block = block))?.cancel()
        }

        fun cancel() {
            scope.cancel()
        }
    }
}
