// Stand-in for Anko's doAsync and uiThread (org.jetbrains.anko), which no registry serves: only
// the members that the app calls.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper

import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/**
 * There is one thread here, so tasks run one at a time in submit order; Anko's own executor is a
 * pool of several threads.
 */
private val executor: ExecutorService = Executors.newSingleThreadExecutor()

/**
 * Runs task on a background thread. A throw ends the task and is printed, not passed on.
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}

/**
 * Runs f on the main thread with the receiver, while the receiver is still there.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    Handler(Looper.getMainLooper()).post { f(receiver) }
    return true
}
