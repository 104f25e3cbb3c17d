/*
 * Serves as the base for grades tab pages: it binds a list and an empty-state panel, and
 * subclasses fill them through load. Views are looked up in onViewCreated, and until then the
 * nullable fields make the empty-state calls do nothing. The loading indicator is owned by the
 * parent GradesFragment, so every subclass must be hosted as its child.
 */
package ru.jaltatec.app.ui.main.sections.grades.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.CoreFragment

abstract class GradesCoreFragment : CoreFragment(R.layout.fragment_grades_core) {

    /**
     * Set in onViewCreated, so subclasses should fill it only after that.
     */
    var recyclerView: RecyclerView? = null

    private var emptyContainer: LinearLayout? = null
    private var emptyIcon: ImageView? = null
    private var emptyText: TextView? = null

    abstract fun onRefresh()

    abstract fun load()

    /** The grades tab reloads the page it shows. */
    override fun refresh() = load()

    /**
     * Passes false for attachToRoot because the fragment manager adds the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_grades_core, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        emptyContainer = view.findViewById<View>(R.id.empty) as LinearLayout
        emptyIcon = view.findViewById<View>(R.id.emptyIcon) as ImageView
        emptyText = view.findViewById<View>(R.id.emptyText) as TextView
        recyclerView = view.findViewById<View>(R.id.recyclerView) as RecyclerView
        // A RecyclerView lays out no items without a layout manager, so this step must stay.
        recyclerView?.layoutManager = LinearLayoutManager(activity)
    }

    /**
     * The isAdded check skips this call once the fragment is detached. Without it the cast would
     * fail on a null parentFragment.
     */
    protected fun showLoading() {
        if (isAdded) {
            (parentFragment as GradesFragment).showLoading()
        }
    }

    protected fun hideLoading() {
        if (isAdded) {
            (parentFragment as GradesFragment).hideLoading()
        }
    }

    /**
     * Needs an attached activity for the Toast context, hence the isAdded guard.
     */
    protected fun showError(errorResource: Int) {
        if (isAdded) {
            Toast.makeText(activity, errorResource, Toast.LENGTH_SHORT).show()
        }
    }

    fun showEmpty(drawable: Int, resource: Int, backgroundColor: Int) {
        emptyIcon?.setImageResource(drawable)
        showEmptyView(resource, backgroundColor)
    }

    private fun showEmptyView(resource: Int, backgroundColor: Int) {
        emptyText?.setText(resource)
        emptyContainer?.visibility = View.VISIBLE
        emptyContainer?.setBackgroundColor(backgroundColor)
    }

    /**
     * Changes only the text and visibility, so the icon and background stay as the last showEmpty
     * left them.
     */
    fun showNoReportingPeriods(resource: Int) {
        emptyText?.setText(resource)
        emptyContainer?.visibility = View.VISIBLE
    }

    fun hideEmpty() {
        emptyContainer?.visibility = View.GONE
    }

    /**
     * Uses the theme's background colour. context!! throws if the fragment is not attached.
     */
    fun showEmpty(drawable: Int, resource: Int) {
        showEmpty(drawable, resource, ContextCompat.getColor(context!!, R.color.background))
    }

}
