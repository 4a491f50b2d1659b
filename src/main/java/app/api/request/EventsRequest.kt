/*
 * Holds a replaceable batch of analytics events and defines no JSON conversion.
 */
package app.api.request

import app.jaltezo.cache.analytics.model.Event

internal data class EventsRequest(var events: ArrayList<Event>) {

}
