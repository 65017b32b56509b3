/*
 * Stores the Application in a static field during onCreate so instance() can return it (null
 * before then), and installs a StrictMode VM policy with nothing enabled.
 */
package com.lorlefen

import android.os.StrictMode

import androidx.multidex.MultiDexApplication

class Application : MultiDexApplication() {
    companion object {
        const val notificationChannelID = "001"
        private var _instance: android.app.Application? = null
        fun instance(): android.app.Application? {
            return _instance
        }
    }

    override fun onCreate() {
        super.onCreate()
        _instance = this

        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
    }
}
