package app.home

import com.talrerel.osmose.android.activities.BaseActivity
import errors.ErrorBuilder

/**
 * Same as the secondary mapper except the message comes from ErrorBuilder.create.
 */
class ShowErrorFromTertiaryMapper(private val owner: HomeSlidesFragment) : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        // Throws if the fragment has no activity when the error arrives.
        (owner.activity as BaseActivity).showError(ErrorBuilder.create(throwable).error.message)
    }
}
