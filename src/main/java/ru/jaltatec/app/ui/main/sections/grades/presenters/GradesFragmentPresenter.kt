package ru.jaltatec.app.ui.main.sections.grades.presenters

import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.grades.views.GradesFragmentView

/** The grades tab host's presenter; its pages load their own data. */
class GradesFragmentPresenter(val view: GradesFragmentView) {
    /** Nothing on the grades tab is counted as viewed: marks are, on the subject screens. */
    fun itemViewed(feedItem: FeedItem) {
    }
}
