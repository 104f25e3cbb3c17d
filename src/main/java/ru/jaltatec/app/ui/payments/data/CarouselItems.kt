/*
 * Describes the payment screen's slides as pairs of string resources, one subclass per slide,
 * which CarouselAdapter binds as title and text.
 */
package ru.jaltatec.app.ui.payments.data

import androidx.annotation.StringRes
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.ContextPerson

/** A slide of the payment screen's carousel: what the subscription gives. */
abstract class CarouselItem(@StringRes val title: Int, @StringRes val text: Int)

/**
 * Each subclass only fixes its resources. TrackerCarouselItem alone also carries a person, whose
 * first name the adapter puts before the slide text.
 */
class ProRatingCarouselItem : CarouselItem(R.string.slide_pro_rating_title, R.string.slide_pro_rating_text)

class ProPushCarouselItem : CarouselItem(R.string.slide_pro_push_title, R.string.slide_pro_push_text)

class PlaceCarouselItem : CarouselItem(R.string.slide_place_title, R.string.slide_place_text)

class PushCarouselItem : CarouselItem(R.string.slide_push_title, R.string.slide_push_text)

class SubjectCarouselItem : CarouselItem(R.string.slide_subject_title, R.string.slide_subject_text)

class RatingCarouselItem : CarouselItem(R.string.slide_rating_title, R.string.slide_rating_text)

class MarkCarouselItem : CarouselItem(R.string.slide_mark_title, R.string.slide_mark_text)

class HomeworkCarouselItem : CarouselItem(R.string.slide_homework_title, R.string.slide_homework_text)

/** The older screen names the child whose position the tracker shows. */
class TrackerCarouselItem(val person: ContextPerson? = null) : CarouselItem(R.string.slide_tracker_title, R.string.slide_tracker_text)
