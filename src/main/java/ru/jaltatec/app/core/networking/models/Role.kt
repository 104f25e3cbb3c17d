package ru.jaltatec.app.core.networking.models

/** A user's role, compared by name with the backend's. */
enum class Role { Student, Teacher }
