package ru.jaltatec.app.core.networking.models

/** A chat member's role, compared by name with ChatInfo.type. */
enum class Role { Student }
