package ru.jaltatec.app.core.di.components

import android.content.Context
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import ru.jaltatec.app.core.di.modules.NetworkModule
import ru.jaltatec.app.core.di.modules.PaymentScreenModule
import ru.jaltatec.app.core.di.modules.SystemModule
import ru.jaltatec.app.ui.payments.view.PaymentFragment

/** The payment screen's component: one presenter (and its billing client) for as long as the screen lives. */
@Singleton
@Component(modules = [NetworkModule::class, SystemModule::class, PaymentScreenModule::class])
interface PaymentScreenComponent {
    fun inject(fragment: PaymentFragment)

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance applicationContext: Context): PaymentScreenComponent
    }
}
