package app.services

import app.screen.Screen

/**
 * Hands the app's services the screen in front, its subscriber.
 */
class ServiceHub {
    private var subscriber: Screen? = null

    companion object {
        var instance: ServiceHub? = null

        fun bind(hub: ServiceHub, screen: Screen?) {
            hub.subscriber = screen
        }

        fun subscriberOf(hub: ServiceHub) = hub.subscriber
    }
}
