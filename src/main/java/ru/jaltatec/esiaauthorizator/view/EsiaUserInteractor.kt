package ru.jaltatec.esiaauthorizator.view

import android.os.Bundle
import ru.jaltatec.esiaauthorizator.data.EsiaRegion
import ru.jaltatec.esiaauthorizator.data.TaskId
import ru.jaltatec.esiaauthorizator.data.TaskStatus
import ru.jaltatec.esiaauthorizator.data.User

/** The host of the ESIA screens: shows the linked-user choice and ends the sign-in. */
interface EsiaUserInteractor {
    fun selectUser(bundle: Bundle)
    fun userSelected(user: User?, taskId: TaskId?, status: TaskStatus?, region: EsiaRegion?, error: Throwable?)
}

/** The host as the linked-users dialog sees it. */
interface EsiaRegionFragmentsInteractor {
    fun userSelected(user: User?, taskId: TaskId?, status: TaskStatus?, region: EsiaRegion?, error: Throwable?)
}
