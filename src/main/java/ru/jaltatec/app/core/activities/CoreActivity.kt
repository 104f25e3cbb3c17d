package ru.jaltatec.app.core.activities

import androidx.appcompat.app.AppCompatActivity
import javax.inject.Inject
import ru.jaltatec.app.core.utils.LocaleManager

/**
 * Base of the app's activities. Most subclasses are never injected, so localeManager is only read
 * by those that are.
 */
open class CoreActivity : AppCompatActivity() {
    @Inject
    lateinit var localeManager: LocaleManager

    /** Screen name used by analytics. */
    open fun getName(): String = javaClass.simpleName
}
