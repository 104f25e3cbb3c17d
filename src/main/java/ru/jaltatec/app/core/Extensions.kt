package ru.jaltatec.app.core

import java.util.concurrent.TimeUnit

/** Milliseconds to seconds. */
fun Long.toSec(): Long = TimeUnit.MILLISECONDS.toSeconds(this)
