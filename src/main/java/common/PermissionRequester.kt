package common

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger

/**
 * Asks for runtime permissions through an activity's result registry and reports the outcome to a
 * [PermissionCallback]. Permissions already granted are reported as success without asking.
 */
class PermissionRequester {

    /**
     * With [checkRationale], [PermissionCallback.onRationale] is called first when the system would
     * show a rationale for one of [permissions]; the request is made either way.
     */
    fun request(
        activity: Activity,
        checkRationale: Boolean,
        permissions: Array<String>,
        registry: ActivityResultRegistry,
        callback: PermissionCallback,
    ) {
        if (permissions.all { isGranted(activity, it) }) {
            callback.onSuccess()
            return
        }
        if (checkRationale && permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
            callback.onRationale()
        }
        launch(registry, permissions) { result ->
            val refused = permissions.filter { result[it] != true && !isGranted(activity, it) }
            when {
                refused.isEmpty() -> callback.onSuccess()
                // A refusal the system would still explain can be asked again.
                refused.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } -> callback.onDenied()
                else -> callback.onPermanentlyDenied()
            }
        }
    }

    /** The same request, reported as one flag: true when every permission is granted. */
    fun request(
        activity: Activity,
        checkRationale: Boolean,
        permissions: Array<String>,
        registry: ActivityResultRegistry,
        onResult: (Boolean) -> Unit,
    ) {
        request(activity, checkRationale, permissions, registry, object : PermissionCallback {
            override fun onSuccess() = onResult(true)
            override fun onDenied() = onResult(false)
            override fun onPermanentlyDenied() = onResult(false)
        })
    }

    private fun launch(
        registry: ActivityResultRegistry,
        permissions: Array<String>,
        onResult: (Map<String, Boolean>) -> Unit,
    ) {
        // Registered outside the lifecycle, so the launcher is released once it has answered.
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        launcher = registry.register(
            "permission_request_" + nextKey.incrementAndGet(),
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { result ->
            launcher?.unregister()
            onResult(result)
        }
        launcher.launch(permissions)
    }

    private fun isGranted(activity: Activity, permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    companion object {
        private val nextKey = AtomicInteger()
    }
}
