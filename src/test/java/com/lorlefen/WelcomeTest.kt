/*
 * Robolectric tests of the Welcome splash screen. After the delay it should start Authentication
 * with no account and Home with one, and nothing if it is destroyed early. Tapping developed_info
 * should open a chooser around a mail to the default address. The database is closed after each
 * test.
 */
package com.lorlefen

import android.content.Intent
import android.os.Looper
import android.view.View

import com.lorlefen.Helpers.SystemSettings

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WelcomeTest {

    @After
    fun tearDown() = closeDatabase()

    private fun screenAfterSplash(): String {
        val welcome = Robolectric.buildActivity(Welcome::class.java).setup().get()
        // Moves the main looper's clock on five seconds so delayed splash work runs; settle then
        // keeps idling until the activity finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        settle { welcome.isFinishing }
        return shadowOf(welcome).nextStartedActivity.component!!.className
    }

    @Test
    fun opensAuthenticationWithoutAccountAndHomeWithOne() {
        assertEquals(Authentication::class.java.name, screenAfterSplash())
        // The second build sees the account saved here, so the same helper now expects Home.
        saveAccount()
        assertEquals(Home::class.java.name, screenAfterSplash())
    }

    @Test
    fun leavingTheSplashEarlyOpensNothing() {
        Robolectric.buildActivity(Welcome::class.java).setup().pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // drain runs any background work still queued, so a late start would show up in the
        // application's started-activity record.
        drain()
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun developedInfoOpensAMailToTheDeveloper() {
        val welcome = Robolectric.buildActivity(Welcome::class.java).setup().get()
        welcome.findViewById<View>(R.id.developed_info).performClick()
        val chooser = shadowOf(welcome).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertArrayEquals(arrayOf(SystemSettings.DEFAULT_EMAIL_ADDRES), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
    }
}
