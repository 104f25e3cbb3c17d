package ru.jaltatec.app.ui.main.sections.post.presenters

import io.reactivex.subjects.PublishSubject
import ru.jaltatec.app.core.networking.responses.Post

/** Where a post's details screen reports the post it changed (seen, commented, liked), for the lists showing it. */
class PostPipeline {
    fun publishPost(post: Post) = posts.onNext(post)

    companion object {
        /** App-wide: each screen's component makes its own pipeline. */
        val posts: PublishSubject<Post> = PublishSubject.create()
    }
}
