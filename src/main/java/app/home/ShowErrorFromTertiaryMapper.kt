package app.home

import app.errors.ErrorBuilder

/**
 * Same as the secondary mapper except the message comes from buildAlternative.
 */
class ShowErrorFromTertiaryMapper(private val owner: HomeSlidesFragment) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        // Throws if the fragment has no activity when the error arrives.
        owner.activity!!.showError(ErrorBuilder.buildAlternative(it).message)
    }
}
