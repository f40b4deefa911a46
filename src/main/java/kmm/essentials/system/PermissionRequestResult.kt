/*
 * Pairs a permission request code with whether the request was granted.
 */
package kmm.essentials.system

data class PermissionRequestResult(
    val code: Int,
    val isGranted: Boolean
)
