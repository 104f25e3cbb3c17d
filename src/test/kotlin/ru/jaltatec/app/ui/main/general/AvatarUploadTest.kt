/*
 * Checks the avatar upload path end to end against a local backend started for each test. setUp
 * stores the parent's login data first, so the upload and the later user-context call run signed
 * in. A file written to the app cache goes to UploadIntentService, whose started intent is run by
 * hand, and the test waits for AvatarChangeProvider to emit. The uploaded bytes are then read back
 * from the backend, and the parent's user context must show the new URL on the child's person.
 */
package ru.jaltatec.app.ui.main.general

import android.content.Intent
import android.net.Uri
import backend.Backend
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.jaltatec.app.core.UploadIntentService
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.AvatarChangeProvider
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.startBackend
import ru.jaltatec.app.ui.login.RemoteLoginRepository

@RunWith(RobolectricTestRunner::class)
class AvatarUploadTest {
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = startBackend()
        Storage.setLoginData(RemoteLoginRepository().getUserToken("parent", "parent123").blockingGet(), "parent")
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun aChildsCroppedAvatarIsUploadedAndAnnounced() {
        // Only the byte count is checked later, so any 300 bytes will do; the values wrap past
        // 127.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "avatar.jpg").apply { writeBytes(ByteArray(300) { it.toByte() }) }
        // Subscribed before the upload, so an emission made while handleIntent runs is not missed.
        val avatars = AvatarChangeProvider.avatarSubject.test()

        UploadIntentService.uploadAvatar(RuntimeEnvironment.getApplication(), Uri.fromFile(file), 1002)
        val started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        // Robolectric does not run started services on its own, so the intent issued by
        // uploadAvatar is replayed into a built service and handled synchronously.
        Robolectric.buildIntentService(UploadIntentService::class.java, Intent(started)).create().handleIntent()
        idleUntil { avatars.values().isNotEmpty() }

        assertEquals(1002L, avatars.values().single().userId)
        val url = java.net.URL(backend.baseUrl() + "avatars/1002")
        assertEquals(300, url.openStream().use { it.readBytes() }.size)
        // the parent's person shows it
        val context = DnevnikApp.dnevnikAppComponent.dnevnikApi().getUserContext(1001, Storage.getAccessToken()).blockingGet()
        assertEquals(url.toString(), context.contextPersons!!.first { it.userId == 1002L }.avatarUrl)
    }
}
