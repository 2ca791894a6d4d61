/*
 * Checks KlaviyoBridge's queuing and consent rules through the KlaviyoSink channel, by inspecting
 * the Klaviyo object's recorded events and profile. Calls made before initialize are held.
 * Consent-gated events wait for consent. Opened pushes are tracked in the SDK and forwarded to
 * Dart.
 */
package app.bridge

import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.klaviyo.analytics.Klaviyo
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val EMAIL = "a@shop.test"
private const val OPENED = "\$opened_push"
private val NONE = mapOf<String, Int>()

@RunWith(RobolectricTestRunner::class)
class KlaviyoJobsTest {
    // Each recorded event as its metric name paired with its property map.
    private fun sent() = Klaviyo.events.map { it.metric.name to it.properties }
    private fun DartSide.sink(method: String, vararg args: Any?) = call("KlaviyoSink.$method", *args)
    private fun DartSide.initialized() = apply { sink("initialize", "key") }

    @Test
    fun initializeSendsTheQueuesAsConsentAllowsAndFlushResendsTheProfile() {
        val dart = DartSide(mapOf("com.klaviyo.title" to "Hi"))
        dart.sink("trackEvent", "gated", mapOf("n" to 1), true)
        dart.sink("trackEvent", "free", NONE, false)
        dart.sink("setProfileProperties", mapOf("plan" to "free", "seats" to 3))
        dart.sink("setProfileProperties", mapOf("plan" to "pro"))
        dart.sink("setEmail", EMAIL)
        // Before initialize, nothing reaches the SDK, neither events nor the email.
        assertEquals(listOf<Any>(), sent())
        assertNull(Klaviyo.profile.email)

        dart.initialized()
        // Initialize replays the opened push from the launch extras and applies the email. Events
        // and properties queued before initialize stay held, even the one that needs no consent.
        assertEquals(listOf(OPENED to mapOf("com.klaviyo.title" to "Hi")), sent())
        assertEquals(EMAIL, Klaviyo.profile.email)
        assertEquals(mapOf<String, String>(), Klaviyo.profile.attributes)
        dart.sink("trackEvent", "now", NONE, false)
        dart.sink("trackEvent", "later", NONE, true)
        // After initialize, an event without a consent requirement goes straight out, while a
        // gated one waits.
        assertEquals(listOf(OPENED, "now"), sent().map { it.first })

        dart.sink("setConsent", true)
        // Consent releases everything held, in queue order, with property values turned into
        // strings: 1 becomes "1".
        assertEquals(listOf("gated" to mapOf("n" to "1"), "free" to mapOf(), "later" to mapOf()), sent().drop(2))
        // Property updates merge: plan pro overrides free, and 3 becomes "3".
        assertEquals(mapOf("plan" to "pro", "seats" to "3"), Klaviyo.profile.attributes)

        Klaviyo.profile = Klaviyo.Profile()
        // The profile was wiped locally, so the email coming back shows that flush resends the
        // stored profile.
        dart.sink("flush")
        assertEquals(EMAIL, Klaviyo.profile.email)
    }

    @Test
    fun withdrawingConsentAndResetDropEmailAndQueuesButKeepTheToken() {
        val dart = DartSide().initialized()
        pushService().onNewToken("token")
        dart.sink("setEmail", EMAIL)
        assertEquals(EMAIL, Klaviyo.profile.email)
        dart.sink("trackEvent", "gated", NONE, true)
        dart.sink("setConsent", false)
        dart.sink("setConsent", true)
        // Withdrawing consent empties the gated queue and clears the email, so granting consent
        // again sends nothing.
        assertEquals(listOf<Any>(), sent())
        assertNull(Klaviyo.profile.email)
        dart.sink("resetProfile")
        // resetProfile replaces the profile, yet the token survives, so the bridge must set it
        // again after resetting.
        assertEquals("token", Klaviyo.profile.pushToken)
    }

    @Test
    fun openedPushReachesTheSdkAndDart() {
        val push = mapOf("com.klaviyo.title" to "Hi", "com.klaviyo.body" to "Sale")
        val dart = DartSide()
        dart.newIntent(push + ("com.klaviyo.url" to "https://shop.test/sale"))
        dart.newIntent(push)
        dart.newIntent(mapOf("other" to "x"))
        // Only intents with com.klaviyo. extras count as pushes. data is JSON holding the url
        // extra, or an empty string when the extra is absent, with slashes escaped.
        val data = listOf("{\"url\":\"https:\\/\\/shop.test\\/sale\"}", "{\"url\":\"\"}")
        assertEquals(data.map { "onPushNotificationOpened" to listOf(listOf("Hi", "Sale", it)) }, dart.received)
        dart.initialized()
        // Both opened pushes were held until initialize and then tracked.
        assertEquals(listOf(OPENED, OPENED), sent().map { it.first })
    }

    @Test
    fun receivedPushBecomesAnOpenedPushEventWithTheToken() {
        val dart = DartSide()
        val message = RemoteMessage(Bundle().apply { putString("campaign", "c1") })
        pushService().run { onNewToken("token"); onMessageReceived(message) }
        assertEquals(listOf<Any>(), sent())
        dart.initialized()
        // A received message is held until initialize and then tracked as an opened push with its
        // data plus push_token. The message's own data stays unchanged.
        assertEquals(listOf(OPENED to mapOf("campaign" to "c1", "push_token" to "token")), sent())
        assertEquals(mapOf("campaign" to "c1"), message.data)
    }
}
