package ru.jaltatec.esiaauthorizator.data

import java.io.Serializable

/** State of an ESIA sign-in task; the server reports a state by its position in TaskState. */
class TaskStatus(val taskStatus: Int? = null) : Serializable {
    enum class TaskState { Undefined, InProgress, Completed, Error, Expired }
}
