package ru.jaltatec.chat.db.dao

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

/** The query's result now and again after each change of the tables (what Room's RxJava support does). */
internal fun <T : Any> RoomDatabase.observe(vararg tables: String, query: () -> T): Flowable<T> =
    Flowable.create({ emitter ->
        val observer = object : InvalidationTracker.Observer(tables) {
            override fun onInvalidated(tables: Set<String>) {
                if (!emitter.isCancelled) emitter.onNext(query())
            }
        }
        invalidationTracker.addObserver(observer)
        emitter.setCancellable { invalidationTracker.removeObserver(observer) }
        emitter.onNext(query())
    }, BackpressureStrategy.LATEST)
