package ru.jaltatec.app.ui.main.general

import io.reactivex.Single
import ru.jaltatec.app.core.networking.RemoteRepository
import ru.jaltatec.app.core.networking.responses.NewContentResponse

open class RemoteMainRepository : RemoteRepository(), MainRepository {
    override fun getIsNewContentIds(
            token: String,
            personId: Long,
            schoolId: Long,
            groupId: Long): Single<NewContentResponse> {
        // Arguments pass through unchanged and in the same order, with no mapping or error
        // handling added here.
        return dnevnikApi.getIsNewContentIds(
                token,
                personId,
                schoolId,
                groupId
        )
    }
}
