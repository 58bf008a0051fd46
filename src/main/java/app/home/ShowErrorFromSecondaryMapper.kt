/*
 * Error handler for HomeSlidesFragment that shows the message ErrorBuilder.factory.of builds for
 * the throwable on the owning BaseActivity.
 */
package app.home

import com.talrerel.osmose.android.activities.BaseActivity
import errors.ErrorBuilder

class ShowErrorFromSecondaryMapper(private val owner: HomeSlidesFragment) : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        (owner.activity as BaseActivity).showError(ErrorBuilder.factory.of(throwable).error.message)
    }
}
