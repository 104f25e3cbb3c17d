package ru.jaltatec.app

import android.os.Looper
import backend.Backend
import java.nio.file.Path
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.jaltatec.app.core.storage.Storage

/** The stand-in backend started for a test, with the app pointed at it. */
fun startBackend(): Backend {
    // Storage keeps the preferences of the first app of the process: point it at this test's app
    Storage::class.java.getDeclaredField("storage").apply { isAccessible = true }.set(Storage, null)
    Storage.init(RuntimeEnvironment.getApplication())
    val backend = Backend(Path.of("stubs/data.json")).start(0)
    System.setProperty("api.baseurl", backend.baseUrl())
    return backend
}

/** Runs the main looper until the condition holds, for at most ten seconds. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}
