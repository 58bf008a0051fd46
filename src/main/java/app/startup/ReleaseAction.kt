/*
 * Shows each error it is given by calling its show method.
 */
package app.startup

import errors.ErrorBuilder

class ReleaseAction : (ErrorBuilder.TalrerelError) -> Unit {
    override fun invoke(error: ErrorBuilder.TalrerelError) {
        error.show()
    }
}
