// Stand-in for the analytics SDK's event model.
package com.klaviyo.analytics.model

class Event(val metric: EventMetric) {
    val properties = mutableMapOf<String, String>()

    fun setProperty(key: EventKey, value: String) {
        properties[key.name] = value
    }
}

/**
 * Only CUSTOM here; the SDK also predefines metrics.
 */
sealed class EventMetric(val name: String) {
    class CUSTOM(name: String) : EventMetric(name)
}

sealed class EventKey(val name: String) {
    class CUSTOM(name: String) : EventKey(name)
}

sealed class ProfileKey(val name: String) {
    class CUSTOM(name: String) : ProfileKey(name)
}
