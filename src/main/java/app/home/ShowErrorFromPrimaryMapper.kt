package app.home

import app.errors.ErrorBuilder

/**
 * Failures map to a message through ErrorBuilder.build.
 */
class ShowErrorFromPrimaryMapper(private val owner: CatalogFragment) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        // Throws if the fragment has no activity when the error arrives.
        owner.activity!!.showError(ErrorBuilder.build(it).message)
    }
}
