package com.talrerel.osmose.android.activities.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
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
abstract class BaseFragment : Fragment() {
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

    private var holder: BaseViewHolder? = null

    fun isLargeScreen() = resources.getBoolean(R.bool.is_tablet)

    open fun createHolder(root: View): BaseViewHolder? = null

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
