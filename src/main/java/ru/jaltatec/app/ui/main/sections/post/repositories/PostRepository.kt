/*
 * Turns each post action into a deferred Single or Completable over DnevnikApi. Nothing is sent
 * until a subscriber starts it, and each new subscription sends the request again.
 */
package ru.jaltatec.app.ui.main.sections.post.repositories

import io.reactivex.Completable
import io.reactivex.Single
import ru.jaltatec.app.core.networking.DnevnikApi
import ru.jaltatec.app.core.networking.requests.LikesRequest
import ru.jaltatec.app.core.networking.responses.LikesResponse
import ru.jaltatec.app.core.networking.responses.PostCommentsResponse
import ru.jaltatec.app.core.networking.responses.PostIndicatorsWrapper
import ru.jaltatec.app.core.networking.responses.SendMessageResponse
import ru.jaltatec.app.core.storage.SettingsRepository

/**
 * A post's backend calls: its comments and replies (paged back from a comment id; null for the newest), commenting,
 * likes, leaving its club, marking it seen. Each call reads the access token when it is made.
 */
class PostRepository(private val api: DnevnikApi, private val settingsRepository: SettingsRepository) {
    private val token get() = settingsRepository.accessToken

    /**
     * personId is passed through as the caller gives it; only the token comes from settings.
     */
    fun markPostAsViewed(personId: Long, indicators: PostIndicatorsWrapper): Completable =
        Completable.defer { api.markPostsAsViewed(personId, token, indicators) }

    fun getPostCommentsList(eventKey: String, fromCommentId: String?, limit: Int): Single<PostCommentsResponse> =
        Single.defer { api.getPostComments(eventKey, token, fromCommentId, limit) }

    /**
     * Replies are paged like comments but under parentCommentId, and here the cursor is a non-null
     * numeric id, so the caller must always supply a starting id.
     */
    fun getCommentCommentsList(eventKey: String, parentCommentId: Long, fromCommentId: Long, limit: Int): Single<PostCommentsResponse> =
        Single.defer { api.getCommentReplies(eventKey, parentCommentId, token, fromCommentId, limit) }

    fun addComment(message: String, eventKey: String, eventSign: String, eventUrl: String): Single<SendMessageResponse> =
        Single.defer {
            // The body is a plain string map with the keys text, eventSign and eventUrl; eventKey
            // and the token go as separate call arguments.
            api.addPostComment(eventKey, token, mapOf("text" to message, "eventSign" to eventSign, "eventUrl" to eventUrl))
        }

    /**
     * Liking sends a LikesRequest body, while removeLike needs only the external id; both answer
     * with a LikesResponse.
     */
    fun setLike(externalId: String, request: LikesRequest): Single<LikesResponse> =
        Single.defer { api.setLike(externalId, token, request) }

    fun removeLike(externalId: String): Single<LikesResponse> = Single.defer { api.removeLike(externalId, token) }

    fun clubUnsubscribe(publicClubId: Long): Completable = Completable.defer { api.clubUnsubscribe(publicClubId, token) }
}
