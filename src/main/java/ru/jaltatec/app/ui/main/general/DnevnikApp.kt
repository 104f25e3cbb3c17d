package ru.jaltatec.app.ui.main.general

import android.app.Application
import ru.jaltatec.app.core.storage.Storage

class DnevnikApp : Application() {
    companion object {
        lateinit var instance: DnevnikApp
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Storage.init(this)
    }
}
