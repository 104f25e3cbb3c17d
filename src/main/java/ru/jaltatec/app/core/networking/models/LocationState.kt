package ru.jaltatec.app.core.networking.models

/** What the tracker knows of a child's whereabouts. */
enum class LocationState {
    NO_INFO_YET,
    KID_TRACKER_VALUE_EXP,
    PHONE_NOT_CONFIGURED,
    LONG_TIME_OFFLINE,
    USER_NOT_LINKED,
    IN_ZONE,
    IN_POINT,
}
