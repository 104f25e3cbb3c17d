package ru.jaltatec.esiaauthorizator.data

import java.io.Serializable

/** The state of a backend task, as the ordinal of TaskState. */
class TaskStatus(val taskStatus: Int? = null) : Serializable {
    enum class TaskState { Undefined, InProgress, Completed, Error, Expired }
}
