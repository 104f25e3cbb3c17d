/*
 * Builds the FAQ screen's graph, scoped per component instance, and injects FaqFragment. Its
 * factory binds both a Context and a CoroutineScope, and FaqScreenModule passes that exact scope
 * to the presenter. Dagger matches these by type, so any Context or CoroutineScope requested in
 * this graph gets them.
 */
package ru.jaltatec.app.core.di.components

import android.content.Context
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import ru.jaltatec.app.core.di.modules.FaqScreenModule
import ru.jaltatec.app.core.di.modules.NetworkModule
import ru.jaltatec.app.core.di.modules.SystemModule
import ru.jaltatec.app.ui.main.sections.profile.faq.view.FaqFragment

@Singleton
@Component(modules = [NetworkModule::class, SystemModule::class, FaqScreenModule::class])
interface FaqScreenComponent {
    fun inject(faqFragment: FaqFragment)

    @Component.Factory
    interface Factory {
        fun create(
            @BindsInstance applicationContext: Context,
            @BindsInstance viewModelScope: CoroutineScope,
        ): FaqScreenComponent
    }
}
