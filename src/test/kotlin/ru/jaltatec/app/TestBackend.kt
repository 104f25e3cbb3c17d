package ru.jaltatec.app

import android.os.Looper
import backend.Backend
import java.nio.file.Path
import org.robolectric.Shadows.shadowOf

/** The stand-in backend started for a test, with the app pointed at it. */
fun startBackend(): Backend {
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
