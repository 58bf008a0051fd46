package network

import java.io.IOException

/**
 * A request that needs the network, made without one.
 */
class NoNetworkException : IOException()
