package app.jaltezo.cache.interaction.events

import app.jaltezo.cache.analytics.model.Event
import org.json.JSONObject

class BroadcastEvent(action: String) : Event("broadcast", JSONObject().put("action", action))

/**
 * The gesture and coordinates are kept as fields as well as in props, so callers can read them
 * without parsing JSON.
 */
class GestureEvent(val gesture: String, val x: Float, val y: Float) :
    Event("gesture", JSONObject().put("gesture", gesture).put("x", x).put("y", y))

/**
 * A user interaction with a view, by the view's name.
 */
class InteractionEvent(view: String, action: String) : Event("interaction", JSONObject().put("view", view).put("action", action))

/**
 * JSONObject.put with a null value leaves the key out, so a navigation without a source has no
 * "from".
 */
class NavigationEvent(from: String?, to: String) : Event("navigation", JSONObject().put("from", from).put("to", to))

class RageClickEvent(view: String, clicks: Int) : Event("rage_click", JSONObject().put("view", view).put("clicks", clicks))

class ScrollEvent(view: String, dx: Int, dy: Int) : Event("scroll", JSONObject().put("view", view).put("dx", dx).put("dy", dy))

/**
 * An event tracked with all its properties, whatever the tracking modes ignore.
 */
class TrackedEvent(name: String, properties: JSONObject) : Event("tracked", JSONObject().put("name", name).put("properties", properties))
