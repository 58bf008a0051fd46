/*
 * Supplies a new HelpSteps instance on each call, as a function object.
 */
package app.startup

object StateFactory : () -> HelpSteps {
    override operator fun invoke() = HelpSteps()
}
