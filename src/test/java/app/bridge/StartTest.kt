package app.bridge

import android.os.Looper
import com.klaviyo.analytics.Klaviyo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherActivityJoinsBothBridgesAndPushServiceReachesTheSdk() {
        val dart = DartSide()
        assertTrue(dart.controller.get() is MainActivity)

        dart.call("CheckoutEventSink", "present", "https://shop.test/checkout")
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        sheet.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onCheckoutCanceled" to null), dart.received)

        dart.call("KlaviyoSink", "initialize", "api-key")
        assertEquals("api-key", Klaviyo.apiKey)

        Robolectric.buildService(PushService::class.java).create().get().onNewToken("token")
        assertEquals("token", Klaviyo.profile.pushToken)
    }
}
