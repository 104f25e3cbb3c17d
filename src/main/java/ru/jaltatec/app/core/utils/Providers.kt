package ru.jaltatec.app.core.utils

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import ru.jaltatec.app.core.networking.responses.Avatar
import ru.jaltatec.app.core.networking.responses.ContextPerson

/** The person the screens show. */
interface IContextPersonProvider {
    fun updateContextPerson(person: ContextPerson, forceUpdate: Boolean = false)
    fun getContextPersonSubject(): BehaviorSubject<ContextPerson>
}

/** Counts of what is new, for the tab badges. */
interface INewContentIndicatorsProvider {
    val newPostIdsSubject: Observable<List<Long>>
    val newMarksIdsSubject: Observable<List<Long>>
    val newChatsCountSubject: Observable<Int>
    fun clearAllIndicators()
    fun updateChatsCount(count: Int)
}

/** Avatars uploaded by the user. */
interface IAvatarChangeProvider {
    val avatarSubject: Observable<Avatar>
}

/** App-wide: every screen component sees the same person. */
object ContextPersonProvider : IContextPersonProvider {
    private val subject = BehaviorSubject.create<ContextPerson>()

    /** Emits only a different person, unless forced. */
    override fun updateContextPerson(person: ContextPerson, forceUpdate: Boolean) {
        if (forceUpdate || subject.value != person) subject.onNext(person)
    }

    override fun getContextPersonSubject(): BehaviorSubject<ContextPerson> = subject
}

/** App-wide new-content counts. */
object NewContentIndicators : INewContentIndicatorsProvider {
    val newPosts: BehaviorSubject<List<Long>> = BehaviorSubject.createDefault(emptyList())
    val newMarks: BehaviorSubject<List<Long>> = BehaviorSubject.createDefault(emptyList())
    private val newChats = BehaviorSubject.createDefault(0)

    override val newPostIdsSubject: Observable<List<Long>> get() = newPosts
    override val newMarksIdsSubject: Observable<List<Long>> get() = newMarks
    override val newChatsCountSubject: Observable<Int> get() = newChats

    override fun clearAllIndicators() {
        newPosts.onNext(emptyList())
        newMarks.onNext(emptyList())
    }

    override fun updateChatsCount(count: Int) {
        newChats.onNext(count)
    }
}

/** App-wide: avatars as the upload reports them. */
object AvatarChangeProvider : IAvatarChangeProvider {
    val avatars: PublishSubject<Avatar> = PublishSubject.create()
    override val avatarSubject: Observable<Avatar> get() = avatars
}
