package ru.jaltatec.esiaauthorizator.view

import android.content.Context
import android.view.View
import io.reactivex.Single
import ru.jaltatec.esiaauthorizator.data.EsiaRegion
import ru.jaltatec.esiaauthorizator.data.LinkedUsersResponse
import ru.jaltatec.esiaauthorizator.data.TaskStatus
import ru.jaltatec.esiaauthorizator.data.wrappers.EsiaTaskWrapper

/** The backend calls of the ESIA screens, supplied by their host. */
interface ApiProvider {
    fun getEsiaRegions(): Single<List<EsiaRegion>>
    fun getEsiaTaskStatus(taskId: String): Single<TaskStatus>
    fun getLinkedUsers(task: EsiaTaskWrapper): Single<LinkedUsersResponse>
}

/** Analytics of the ESIA screens, supplied by their host. */
interface RemoteLogger {
    fun logViewAction(screen: Class<*>, view: View)
    fun logScreen(screen: Class<*>, context: Context)
}
