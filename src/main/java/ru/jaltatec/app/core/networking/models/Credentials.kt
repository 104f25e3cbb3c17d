package ru.jaltatec.app.core.networking.models

/** Body of the login request. */
class Credentials(val login: String, val password: String)
