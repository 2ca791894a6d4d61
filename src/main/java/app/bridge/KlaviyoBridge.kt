/*
 * Buffers analytics calls from Flutter until the Klaviyo SDK is initialized, and holds profile
 * attributes and consent-requiring events until consent is given. Events, profile attributes, push
 * intents and received push payloads go straight to the SDK when allowed; otherwise they are
 * stored in pending collections. `flushPending` drains these collections and runs after
 * `initialize`, `setConsent(true)`, `setEmail`, `setPushToken`, `resetProfile` and `flush`. Opened
 * push intents are also forwarded to Flutter as a `PushPayload`.
 */
package app.bridge

import android.content.Intent
import androidx.activity.ComponentActivity
import com.google.firebase.messaging.RemoteMessage
import com.klaviyo.analytics.Klaviyo
import com.klaviyo.analytics.model.Event
import com.klaviyo.analytics.model.EventKey
import com.klaviyo.analytics.model.EventMetric
import com.klaviyo.analytics.model.ProfileKey
import org.json.JSONObject
import unnamed.FlutterPushNotifications
import unnamed.KlaviyoSink
import unnamed.PushPayload

class KlaviyoBridge(
    private val activity: ComponentActivity,
    private val flutterKlaviyoNativePushNotifications: FlutterPushNotifications
) : KlaviyoSink {
    /**
     * Set true only by `initialize` and never reset. `consented` simply mirrors the last
     * `setConsent` call.
     */
    private var initialized = false
    private var consented = false
    /**
     * Kept after flushing, so it is resent on each flush and added to every later received push
     * payload.
     */
    private var pushToken: String? = null
    private var email: String? = null
    private var apiKey = ""

    // cache up any events/data till initialized
    private val pendingEvents = mutableListOf<Event>()
    /**
     * Keyed by attribute name, so a later value for the same key replaces the earlier one before
     * it is sent.
     */
    private val pendingProfile = mutableMapOf<String, Any>()
    private val pendingIntents = mutableListOf<Intent>()
    private val pendingPushes = mutableListOf<MutableMap<String, String>>()

    private val isInitialized: Boolean
        get() {
            return initialized
        }

    /**
     * Gates profile attributes and events tracked with `requiresConsent`.
     */
    private val isReadyToTrack: Boolean
        get() {
            return initialized && consented
        }

    // call when initialized becomes true or consent granted
    private fun flushPending() {
        // Before initialization nothing leaves the buffers, including the token and email.
        if (!isInitialized) return

        // tokens first
        pushToken?.let { Klaviyo.setPushToken(it) }
        email?.let { Klaviyo.setEmail(it) }
        pendingIntents.forEach { Klaviyo.handlePush(it) }
        pendingIntents.clear()

        // Each buffered payload becomes one `$opened_push` custom event, with every data entry as
        // a string property.
        pendingPushes.forEach { pushPayload ->
            val pushedOpenEvent = Event(EventMetric.CUSTOM("\$opened_push"))
            pushPayload.forEach { (key, value) ->
                pushedOpenEvent.setProperty(EventKey.CUSTOM(key), value)
            }
            Klaviyo.createEvent(pushedOpenEvent)
        }
        pendingPushes.clear()

        // profile + events -- only if consented
        if (!consented) return

        pendingProfile.forEach { (key, value) ->
            Klaviyo.setProfileAttribute(ProfileKey.CUSTOM(key), value.toString())
        }
        pendingProfile.clear()

        pendingEvents.forEach { event ->
            Klaviyo.createEvent(event)
        }
        pendingEvents.clear()
    }

    override fun trackEvent(
        eventName: String,
        properties: Map<String, Any>,
        requiresConsent: Boolean
    ) {
        val event = Event(EventMetric.CUSTOM(eventName))
        properties.forEach { (key, value) ->
            event.setProperty(EventKey.CUSTOM(key), value.toString())
        }
        // For example, with initialization done but no consent, an event with `requiresConsent`
        // false is sent now, while one with true is queued.
        val canSend = if (requiresConsent) isReadyToTrack else isInitialized
        if (canSend) {
            Klaviyo.createEvent(event)
        } else {
            pendingEvents.add(event)
        }
    }

    /**
     * Drops the email and every buffer, then flushes. Once initialized, that flush resends only
     * the push token, since nothing else remains.
     */
    override fun resetProfile() {
        email = null
        pendingProfile.clear()
        pendingIntents.clear()
        pendingPushes.clear()
        pendingEvents.clear()
        Klaviyo.resetProfile()
        flushPending()
    }

    /**
     * `isReadyToTrack` cannot change inside the loop, so either every key is sent now or every key
     * is buffered.
     */
    override fun setProfileProperties(properties: Map<String, Any>) {
        properties.forEach { (key, value) ->
            if (isReadyToTrack) {
                Klaviyo.setProfileAttribute(ProfileKey.CUSTOM(key), value.toString())
            } else {
                pendingProfile[key] = value
            }
        }
    }

    /**
     * Initialization is marked complete before flushing, because `flushPending` returns early
     * otherwise.
     */
    override fun initialize(apiKey: String) {
        this.apiKey = apiKey
        Klaviyo.initialize(apiKey, activity)
        initialized = true
        flushPending()
    }

    override fun setConsent(consented: Boolean) {
        this.consented = consented
        // Revoking consent goes through `resetProfile`, wiping all buffered data and the email,
        // not just consent-gated data.
        if (!consented) {
            resetProfile()
        } else {
            flushPending()
        }
    }

    override fun flush() {
        flushPending()
    }

    /**
     * Intents the SDK does not recognize return here, so they are neither handled nor forwarded to
     * Flutter.
     */
    fun handlePushIntent(intent: Intent) {
        if (!Klaviyo.isKlaviyoIntent(intent)) return

        val title = intent.extras?.getString("com.klaviyo.title")
        val body = intent.extras?.getString("com.klaviyo.body")
        val url = intent.extras?.getString("com.klaviyo.url")

        val dataObject = JSONObject()
        // Only the URL goes into the data JSON, as an empty string when missing. Title and body
        // may be null.
        dataObject.put("url", url ?: "")

        // store or handle intent
        if (isInitialized) {
            Klaviyo.handlePush(intent)
        } else {
            pendingIntents.add(intent)
        }

        // pass the opened notification on to Flutter
        val payload = PushPayload(title, body, dataObject.toString())
        // The Flutter call's result is ignored.
        flutterKlaviyoNativePushNotifications.onPushNotificationOpened(payload) { }
    }

    fun handleRemoteMessage(message: RemoteMessage) {
        // `toMutableMap` copies the data, so adding the token leaves the message unchanged.
        val pushPayload = message.data.toMutableMap()
        pushToken?.let {
            pushPayload["push_token"] = it
        }
        if(isInitialized) {
            val pushOpenEvent = Event(EventMetric.CUSTOM("\$opened_push"))
            pushPayload.forEach { (key, value) ->
                pushOpenEvent.setProperty(EventKey.CUSTOM(key), value)
            }
            Klaviyo.createEvent(pushOpenEvent)
        } else {
            pendingPushes.add(pushPayload)
        }
    }

    /**
     * Flushes so the token reaches the SDK at once if initialized; otherwise it is held for the
     * next flush.
     */
    fun setPushToken(token: String) {
        pushToken = token
        flushPending()
    }

    /**
     * Like the token, the email is resent on every later flush until `resetProfile` clears it.
     */
    override fun setEmail(email: String) {
        this.email = email
        flushPending()
    }
}
