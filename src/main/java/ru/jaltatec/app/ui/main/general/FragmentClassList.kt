/*
 * Builds the ordered list of fragment classes for the main screen's tabs: feed, daybook, grades
 * and menu, with the communication fragment inserted when the user's experiments enable the
 * messenger.
 */
package ru.jaltatec.app.ui.main.general

import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.networking.responses.Experiments
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.ui.main.sections.communication.view.CommunicationFragment
import ru.jaltatec.app.ui.main.sections.daybook.views.DayBookFragment
import ru.jaltatec.app.ui.main.sections.feed.views.FeedFragment
import ru.jaltatec.app.ui.main.sections.grades.views.GradesFragment
import ru.jaltatec.app.ui.main.sections.menu.views.MenuFragment

class FragmentClassList : ArrayList<Class<out CoreFragment>>() {
    init {
        add(FeedFragment::class.java)
        add(DayBookFragment::class.java)
        add(GradesFragment::class.java)
        add(MenuFragment::class.java)

        // Null experiments, like a false flag, leave only the four base tabs.
        val experiments: Experiments? = Storage.userContext.experiments

        // The messenger tab is placed after the daybook only when the experiment is on
        if (experiments?.messengerExperimentEnabled() == true) {
            // Inserting at index 2 pushes grades to 3 and menu to 4, giving five tabs.
            add(2, CommunicationFragment::class.java)
        }
    }
}
