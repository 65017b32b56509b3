/*
 * Takes the package's launch intent, loads the activity class it names and builds that activity
 * with the same intent, as the system would start it. The main looper's clock is then moved 5
 * seconds ahead, so the delayed work due in that span runs. The loop after that has no bound: it
 * returns only once the activity calls finish, and the last line expects that activity to have
 * started another one.
 */
package com.lorlefen

import android.app.Activity
import android.os.Looper

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/**
 * The start: on Robolectric, starts the activity that the manifest marks as launcher, as the
 * system does, lets its 5-second timer run and prints which screen opened. See README.md.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val application = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage returns null when no activity has the launcher category, and
        // the !! then throws.
        val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        println("Started: " + launcher.simpleName)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        while (!activity.isFinishing) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("Opened: " + shadowOf(activity).nextStartedActivity.component!!.shortClassName)
    }
}
