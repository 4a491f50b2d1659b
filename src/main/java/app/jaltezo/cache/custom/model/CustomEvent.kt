package app.jaltezo.cache.custom.model

import app.jaltezo.cache.analytics.model.Event
import org.json.JSONObject

/**
 * An event the app names itself.
 */
class CustomEvent(name: String, properties: JSONObject = JSONObject()) :
    Event("custom", JSONObject().put("name", name).put("properties", properties))
