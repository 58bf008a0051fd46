/*
 * Error handler for CatalogFragment that shows the throwable's message on the owning activity,
 * which must be a BaseActivity.
 */
package app.home

import com.talrerel.osmose.android.activities.BaseActivity
import errors.ErrorBuilder

/**
 * Failures map to a message through ErrorBuilder.factory.of.
 */
class ShowErrorFromPrimaryMapper(private val owner: CatalogFragment) : Function1<Throwable, Unit> {
    /**
     * The cast fails if the activity is null or not a BaseActivity.
     */
    override fun invoke(throwable: Throwable) {
        (owner.activity as BaseActivity).showError(ErrorBuilder.factory.of(throwable).error.message)
    }
}
