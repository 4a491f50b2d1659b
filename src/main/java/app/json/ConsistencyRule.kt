package app.json

/**
 * Names a JSON key of a response and whether the response needs it.
 */
data class ConsistencyRule(val name: String, val required: Boolean)
