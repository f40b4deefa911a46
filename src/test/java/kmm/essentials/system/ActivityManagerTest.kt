/*
 * Tests that permission results forwarded to ActivityManager come back out of its observable flow,
 * each as a PermissionRequestResult. The collector is started once per test instance, and each
 * forward drains the main looper so that collection has run before the assertions.
 */
package kmm.essentials.system

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper.idleMainLooper

@RunWith(RobolectricTestRunner::class)
class ActivityManagerTest {
    private val manager = ActivityManager()
    private val received = mutableListOf<PermissionRequestResult>()

    init {
        // The collector is launched on MainScope at construction, so it is listening before any
        // test forwards a result.
        manager.observePermissionsResult().onEach { received += it }.launchIn(MainScope())
    }

    private fun forward(code: Int, vararg grantResults: Int) {
        manager.onRequestPermissionsResult(code, arrayOf(CAMERA), grantResults)
        // Without idling the main looper, the collector may not have appended the result yet.
        idleMainLooper()
    }

    @Test
    fun republishesForwardedResults() {
        forward(1, PERMISSION_GRANTED)
        forward(2, PERMISSION_DENIED)
        // With no grant results, the expected outcome is denial (false).
        forward(3)
        assertEquals(listOf(PermissionRequestResult(1, true), PermissionRequestResult(2, false), PermissionRequestResult(3, false)), received)
    }

    @Test
    fun keepsRepublishingAfterActivityIsCleared() {
        // Setting, clearing and resetting the activity must not stop republishing; only the later
        // result is expected.
        manager.activity = Activity()
        manager.activity = null
        manager.activity = Activity()
        forward(3, PERMISSION_GRANTED)
        assertEquals(listOf(PermissionRequestResult(3, true)), received)
    }
}
