package ru.jaltatec.esiaauthorizator.data

/** The app's users linked to the ESIA account of a finished task. */
class LinkedUsersResponse(val users: List<User>? = null)
