/*
 * Shared helpers for the grades tests. openGradesTab builds and sets up a BillingActivity, adds a
 * NavHostFragment to it and sets the app's main navigation graph starting at the grades graph,
 * with the tab's arguments as start arguments. shown turns a fragment's view into the list of
 * texts the tests assert on.
 */
package ru.jaltatec.app.ui.main.sections.grades

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import org.robolectric.Robolectric
import ru.jaltatec.app.R
import ru.jaltatec.app.core.payments.BillingActivity
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.texts

/** A billing host (as MainActivity is) showing the grades tab graph with the tab's arguments. */
fun openGradesTab(args: Bundle = Bundle(), intent: Intent? = null): NavHostFragment {
    val controller = Robolectric.buildActivity(BillingActivity::class.java, intent)
    // The theme is set on the created but not yet set-up activity, so that setup inflates its
    // views with the app theme.
    controller.get().setTheme(R.style.AppTheme)
    val activity = controller.setup().get()
    val host = NavHostFragment()
    // commitNow adds the host synchronously, and making it the primary navigation fragment lets it
    // take back presses and child navigation.
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
    // the app's graph, at the grades tab
    val graph = host.navController.navInflater.inflate(R.xml.main_navigation_graph)
    // The start destination is changed before the graph is set, so the graph opens on the grades
    // tab with args as its arguments.
    host.navController.setGraph(graph.apply { setStartDestination(R.id.grades_navigation_graph) }, args)
    // Setting the graph creates the tab's fragment; callers then take it as the first child.
    idleUntil { host.childFragmentManager.fragments.isNotEmpty() }
    return host
}

/**
 * The fragment's view, or null when the fragment or its view is missing, is passed to texts.
 */
fun shown(fragment: Fragment?): List<String> = texts(fragment?.view)
