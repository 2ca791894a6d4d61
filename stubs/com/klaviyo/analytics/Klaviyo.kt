// Stand-in for the analytics and push SDK: it keeps what it would send as plain state.
package com.klaviyo.analytics

import android.content.Context
import android.content.Intent
import com.klaviyo.analytics.model.Event
import com.klaviyo.analytics.model.EventKey
import com.klaviyo.analytics.model.EventMetric
import com.klaviyo.analytics.model.ProfileKey

object Klaviyo {
    class Profile {
        var email: String? = null
        var pushToken: String? = null
        val attributes = mutableMapOf<String, String>()
    }

    var apiKey: String? = null
    var profile = Profile()
    val events = mutableListOf<Event>()

    fun initialize(apiKey: String, context: Context) { this.apiKey = apiKey }
    fun setEmail(email: String) { profile.email = email }
    fun setPushToken(pushToken: String) { profile.pushToken = pushToken }
    fun setProfileAttribute(key: ProfileKey, value: String) { profile.attributes[key.name] = value }
    /**
     * Only appends to events, whereas the Klaviyo SDK queues the event for upload to its API.
     */
    fun createEvent(event: Event) { events.add(event) }
    fun resetProfile() { profile = Profile() }

    fun isKlaviyoIntent(intent: Intent) = klaviyoExtras(intent).isNotEmpty()

    fun handlePush(intent: Intent) {
        val event = Event(EventMetric.CUSTOM("\$opened_push"))
        klaviyoExtras(intent).forEach { event.setProperty(EventKey.CUSTOM(it), intent.getStringExtra(it).orEmpty()) }
        createEvent(event)
    }

    private fun klaviyoExtras(intent: Intent) = intent.extras?.keySet()?.filter { it.startsWith("com.klaviyo.") }.orEmpty()
}
