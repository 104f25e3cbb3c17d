/*
 * An ESIA sign-in task id, Serializable so it can travel as an intent extra.
 */
package ru.jaltatec.esiaauthorizator.data

import java.io.Serializable

class TaskId(val taskId: String? = null) : Serializable
