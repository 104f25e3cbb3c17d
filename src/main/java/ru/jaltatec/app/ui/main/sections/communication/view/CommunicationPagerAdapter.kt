/*
 * Supplies the communication pages to a ViewPager, chats first and contacts second; the order of
 * the fragments list sets each page's position and count. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
 * resumes only the visible page.
 */
package ru.jaltatec.app.ui.main.sections.communication.view

import android.content.Context

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import ru.jaltatec.app.R
import ru.jaltatec.app.ui.main.sections.communication.chats.view.ChatsFragment
import ru.jaltatec.app.ui.main.sections.communication.contacts.view.ContactsFragment

class CommunicationPagerAdapter(
    val context: Context?,
    fm: FragmentManager,
) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * getItem creates each class by reflection. Each class therefore needs a public no-argument
     * constructor and must extend NestedCommunicationFragment, or the cast fails.
     */
    val fragments: ArrayList<Class<out Any>> = arrayListOf(
        ChatsFragment::class.java,
        ContactsFragment::class.java
    )

    override fun getItem(position: Int): NestedCommunicationFragment =
        fragments[position].newInstance() as NestedCommunicationFragment

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? =
        when (position) {
            // A null context yields empty titles. Any position above 1 throws, so each added
            // fragment needs its own branch here.
            0 -> context?.getString(R.string.chats).orEmpty()
            1 -> context?.getString(R.string.contacts).orEmpty()
            else -> throw Exception("CommunicationPagerAdapter unknown fragmentType: $position")
        }
}
