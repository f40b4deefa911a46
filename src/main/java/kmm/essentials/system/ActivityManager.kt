/*
 * Defines a permission-result callback that holds an activity and streams the results as a flow.
 */
package kmm.essentials.system

import android.app.Activity
import androidx.core.app.ActivityCompat
import kotlinx.coroutines.flow.Flow

interface ActivityManager : ActivityCompat.OnRequestPermissionsResultCallback {
    var activity: Activity?
    fun observePermissionsResult(): Flow<PermissionRequestResult>
}

/**
 * Each call creates a separate instance.
 */
fun ActivityManager(): ActivityManager = ActivityManagerImpl()
