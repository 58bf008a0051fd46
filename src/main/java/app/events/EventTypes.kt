/*
 * Tracking event names, such as the star rating RatingDialog records.
 */
package app.events

object EventTypes {
    enum class TrackingEvent {
        STORE_FEEDBACK_DECLINE_COUNT,
        RATING
    }
}
