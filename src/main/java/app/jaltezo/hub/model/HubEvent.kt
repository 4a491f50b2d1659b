package app.jaltezo.hub.model

import app.jaltezo.cache.analytics.model.Event
import org.json.JSONObject

/**
 * An event handed on from another analytics integration.
 */
class HubEvent(source: String, name: String) : Event("hub", JSONObject().put("source", source).put("name", name))
