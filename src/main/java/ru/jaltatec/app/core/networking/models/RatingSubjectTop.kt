/*
 * Wraps the list of a person's per-subject rating places.
 */
package ru.jaltatec.app.core.networking.models

class RatingSubjectTop(val subjects: List<RatingSubjectItem>? = null)
