/*
 * Keeps the paid flag in SettingsRepository and mirrors it in a BehaviorSubject held in the
 * companion, so every instance shares one stream.
 */
package ru.jaltatec.app.core.payments

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import ru.jaltatec.app.core.storage.SettingsRepository

/** Keeps the payment state in the settings; the state's stream is app-wide, shared by every component. */
class SubscriptionStateProvider(private val settingsRepository: SettingsRepository) : ISubscriptionStateProvider {
    override fun getPaymentState(): Boolean = settingsRepository.paymentState

    override fun setPaymentState(paid: Boolean) {
        val changed = paid != settingsRepository.paymentState
        settingsRepository.paymentState = paid
        // Emits on a real change, or the first time so that subscribers get a value; storing the
        // same value again is otherwise silent.
        if (changed || !subject.hasValue()) subject.onNext(paid)
    }

    override fun getSubscriptionStateSubject(): Observable<Boolean> {
        // If the stored flag differs from the stream's last value, or nothing was emitted yet, the
        // stored flag is emitted before the subject is returned.
        if (subject.value != settingsRepository.paymentState) subject.onNext(settingsRepository.paymentState)
        return subject
    }

    companion object {
        private val subject = BehaviorSubject.create<Boolean>()
    }
}
