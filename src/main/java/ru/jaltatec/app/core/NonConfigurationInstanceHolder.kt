package ru.jaltatec.app.core

import androidx.lifecycle.ViewModel

/** Keeps an instance across configuration changes (see NonConfigurationInstanceLazy). */
class NonConfigurationInstanceHolder<T> : ViewModel() {
    var nonConfigurationInstance: T? = null
}
