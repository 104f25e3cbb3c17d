package ru.jaltatec.app.core.networking

/** OAuth scope asked for when signing in through ESIA. */
const val scope = "CommonInfo,ContactInfo,FriendsInfo,EducationalInfo,SocialInfo,Files,Wall,Messages"
