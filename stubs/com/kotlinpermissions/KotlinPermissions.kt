// Stand-in for com.kotlinpermissions.KotlinPermissions, which no registry serves: only the members
// that the app calls.
package com.kotlinpermissions

import android.content.pm.PackageManager

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

class KotlinPermissions private constructor(private val activity: FragmentActivity) {

    companion object {
        fun with(activity: FragmentActivity): KotlinPermissions {
            return KotlinPermissions(activity)
        }
    }

    private var permissions: List<String> = emptyList()
    private var accepted: (List<String>) -> Unit = {}
    private var denied: (List<String>) -> Unit = {}
    private var foreverDenied: (List<String>) -> Unit = {}

    fun permissions(vararg permissions: String): KotlinPermissions {
        this.permissions = permissions.toList()
        return this
    }

    fun onAccepted(callback: (List<String>) -> Unit): KotlinPermissions {
        accepted = callback
        return this
    }

    fun onDenied(callback: (List<String>) -> Unit): KotlinPermissions {
        denied = callback
        return this
    }

    fun onForeverDenied(callback: (List<String>) -> Unit): KotlinPermissions {
        foreverDenied = callback
        return this
    }

    /**
     * Asks Android for the permissions not yet granted. All granted: onAccepted; a denied one that
     * may no longer be asked: onForeverDenied; else onDenied.
     */
    fun ask() {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            accepted(permissions)
            return
        }
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "KotlinPermissions", ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            val refused = missing.filter { result[it] != true }
            when {
                refused.isEmpty() -> accepted(permissions)
                refused.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
                    foreverDenied(refused)
                else -> denied(refused)
            }
        }
        launcher.launch(missing.toTypedArray())
    }
}
