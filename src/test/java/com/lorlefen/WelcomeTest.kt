package com.lorlefen

import android.os.Looper

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WelcomeTest {

    @After
    fun tearDown() = closeDatabase()

    private fun screenAfterSplash(): String {
        val welcome = Robolectric.buildActivity(Welcome::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        settle { welcome.isFinishing }
        return shadowOf(welcome).nextStartedActivity.component!!.className
    }

    @Test
    fun opensAuthenticationWithoutAccountAndHomeWithOne() {
        assertEquals(Authentication::class.java.name, screenAfterSplash())
        saveAccount()
        assertEquals(Home::class.java.name, screenAfterSplash())
    }
}
