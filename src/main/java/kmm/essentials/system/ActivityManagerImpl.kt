/*
 * Tracks the current activity weakly and republishes each permission callback on a shared flow,
 * using coroutines on the main dispatcher.
 */
package kmm.essentials.system

import android.app.Activity
import android.content.pm.PackageManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal class ActivityManagerImpl : ActivityManager, CoroutineScope by CoroutineScope(Dispatchers.Main) {

    /**
     * Weak, so this manager does not keep a released activity from being collected.
     */
    private var activityRef: WeakReference<Activity>? = null

    override var activity: Activity?
        get() = activityRef?.get()
        set(value) {
            activityRef = WeakReference(value)
            // Clearing the activity cancels only the work pending for it.
            if (value == null) {
                coroutineContext.cancelChildren()
            }
        }

    /**
     * With no replay or buffer, results emitted while nothing collects are dropped.
     */
    private val permissionResultFlow = MutableSharedFlow<PermissionRequestResult>()

    override fun observePermissionsResult(): Flow<PermissionRequestResult> = permissionResultFlow

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        launch {
            // Only the first grant result decides: results [0, -1] report granted, and an empty
            // array reports denied.
            permissionResultFlow.emit(
                PermissionRequestResult(requestCode, grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
            )
        }
    }
}
