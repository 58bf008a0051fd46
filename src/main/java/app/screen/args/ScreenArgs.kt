package app.screen.args

/**
 * The arguments of a screen.
 */
class ScreenArgs
