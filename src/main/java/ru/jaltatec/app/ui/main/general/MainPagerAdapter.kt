/*
 * Feeds the main view pager from a FragmentClassList built once per adapter, which fixes the tab
 * set at construction. getItem creates pages by reflection, while instantiateItem and destroyItem
 * keep registeredFragments matched to the pages the pager holds.
 */
package ru.jaltatec.app.ui.main.general

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import ru.jaltatec.app.core.fragments.CoreFragment

class MainPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    private val fragments = FragmentClassList()
    var registeredFragments = SparseArray<Fragment>()

    /**
     * Looks the class up in the live list, returning -1 when that tab is absent.
     */
    fun getFragmentIndex(fragment: Class<out CoreFragment>): Int {
        return fragments.indexOf(fragment)
    }

    companion object {
        var INDEX_IMPORTANT = 0
        var INDEX_COMMUNICATION = 1
        var INDEX_DAYBOOK = 2
        var INDEX_GRADES = 3
        var INDEX_PROFILE = 4
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        registeredFragments.put(position, fragment)
        return fragment
    }

    override fun getItem(position: Int): Fragment {
        // newInstance needs a public no-argument constructor on each listed fragment class.
        return fragments[position].newInstance() as Fragment
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        registeredFragments.remove(position)
        super.destroyItem(container, position, obj)
    }
}
