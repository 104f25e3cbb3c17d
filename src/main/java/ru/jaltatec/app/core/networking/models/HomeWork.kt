package ru.jaltatec.app.core.networking.models

import java.io.Serializable

/** A lesson's homework. */
data class HomeWork(val text: String? = null, var isCompleted: Boolean = false) : Serializable
