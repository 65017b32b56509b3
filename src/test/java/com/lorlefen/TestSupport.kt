/*
 * Test helpers that pump the main looper and the background queue until work settles, seed one
 * account, and drop the database singleton so each test's new application opens its own.
 */
package com.lorlefen

import android.os.Looper

import com.lorlefen.Database.AppDatabase
import com.lorlefen.Database.Entities.Account

import org.jetbrains.anko.doAsync
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds, for up to five seconds. */
fun settle(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
    }
}

/** Lets every queued background block and what it posts to the main thread run. */
fun drain() {
    repeat(4) {
        // doAsync runs its blocks on one thread, so an empty block's get() returns only after
        // every earlier block; repeating catches blocks queued by work posted meanwhile.
        Unit.doAsync { }.get()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

fun database(): AppDatabase = AppDatabase.getInstance(RuntimeEnvironment.getApplication())

fun saveAccount() {
    database().accountDao().insert(Account(1, "uuid", "233241234567", "", 1, "now", "now"))
}

/** Each test gets a new application, so the database singleton must not outlive it. */
fun closeDatabase() {
    drain()
    val field = AppDatabase::class.java.getDeclaredField("sInstance")
    field.isAccessible = true
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
}
