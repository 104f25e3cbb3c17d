package ru.jaltatec.app.core.fragments

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import javax.inject.Inject
import ru.jaltatec.app.core.utils.LocaleManager
import ru.jaltatec.app.core.utils.Log

/** Base of the app's fragments. Most subclasses are never injected, so localeManager is only read by those that are. */
open class CoreFragment : Fragment, Log.MetricsScreen, ContentViewedListener {
    constructor() : super()
    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    @Inject
    lateinit var localeManager: LocaleManager

    /** Reloads what the screen shows; screens that load data override it. */
    open fun refresh() {
    }

    /** Screen name used by analytics. */
    override val name: String
        get() = javaClass.simpleName
}
