package ru.jaltatec.app.core.networking.responses

/** A post the user has seen. */
class PostIndicator(post: Post) {
    val postId: Long? = post.id
}

/** The posts the user has seen. */
class PostIndicatorsWrapper(val indicators: Array<PostIndicator>)
