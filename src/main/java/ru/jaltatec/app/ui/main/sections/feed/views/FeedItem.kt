package ru.jaltatec.app.ui.main.sections.feed.views

/** An item of the feed (the feed screen gives it its members). */
abstract class FeedItem
