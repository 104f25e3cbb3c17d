/*
 * Shows the chats and contacts pages in a pager with a tab strip. After the view is inflated,
 * onViewCreated installs a CommunicationPagerAdapter on the ViewPager and links the TabLayout to
 * it. It then gives each tab a custom layout that shows the adapter's page title. Each tab
 * selection is logged through Log.logViewActionManual, with fixed labels for the first two
 * positions.
 */
package ru.jaltatec.app.ui.main.sections.communication.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.utils.Log

class CommunicationFragment : CoreFragment() {
    lateinit var viewPager: ViewPager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_communication, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    private fun initViews(view: View) {
        initViewPager(view)
    }

    private fun initViewPager(view: View) {
        viewPager = view.findViewById<ViewPager>(R.id.viewPager)
        // childFragmentManager makes the page fragments children of this fragment, so they follow
        // its lifecycle rather than the activity's.
        val adapter = CommunicationPagerAdapter(context, childFragmentManager)
        viewPager.adapter = adapter
        // Keeps one page on each side alive; with only two pages, both stay created.
        viewPager.offscreenPageLimit = 1

        view.findViewById<TabLayout>(R.id.communicationTabs)
            .setupWithViewPager(viewPager)

        // Must run after setupWithViewPager, which builds the tabs and their titles from the
        // adapter; each title is copied into the custom view's text field.
        view.findViewById<TabLayout>(R.id.communicationTabs).apply {
            for (i in 0 until tabCount) {
                val tab = getTabAt(i)
                tab?.setCustomView(R.layout.item_nested_communication_tab)
                tab?.customView?.findViewById<TextView?>(R.id.text)?.text = tab?.text
            }
        }

        view.findViewById<TabLayout>(R.id.communicationTabs).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Context is null if the fragment is detached when the callback fires; logging is
                // then skipped.
                val context = context
                if (context != null) {
                    // Positions 0 and 1 log fixed English labels whatever the localized tab text
                    // is. Other positions use the tab text, and a null tab yields the string
                    // "null".
                    val label: String = when (tab?.position) {
                        0 -> "Chats"
                        1 -> "Contacts"
                        else -> tab?.text.toString()
                    }
                    Log.logViewActionManual(
                        this@CommunicationFragment::class.java,
                        context,
                        "tab",
                        label
                    )
                }
            }
        })
    }
}
