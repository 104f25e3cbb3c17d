package ru.jaltatec.app.core

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope

class NonConfigurationInstanceLazy<T>(
	private val instanceProducer: (CoroutineScope) -> T,
	private val instanceHolder: Lazy<NonConfigurationInstanceHolder<T>>
) : Lazy<T>
{
	override val value: T
		get()
		{
			var instance = instanceHolder.value.nonConfigurationInstance
			if(instance == null)
			{
				// The instance gets the holder ViewModel's scope.
				instance = instanceProducer(instanceHolder.value.viewModelScope)
				// Cached in the holder, so later reads reuse it instead of producing again.
				instanceHolder.value.nonConfigurationInstance = instance
			}
			@Suppress("UNCHECKED_CAST")
			return instance as T
		}

	/**
	 * True once an instance was produced and kept in the holder.
	 */
	override fun isInitialized() = instanceHolder.isInitialized() && instanceHolder.value.nonConfigurationInstance != null
}
