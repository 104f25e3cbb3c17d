package ru.jaltatec.app.ui.main.sections.feed.tracker.view.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view.adapter.ZoneTypeLayoutInteractor

/**
 * A horizontal list whose items grow towards its centre (the one in the middle is shown full size, those at the edges
 * at two thirds), and which tells which item is in the middle.
 */
class CenterZoomLinearLayoutManager : LinearLayoutManager, ZoneTypeLayoutInteractor {
    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    private fun centre(view: View) = (getDecoratedLeft(view) + getDecoratedRight(view)) / 2f

    private fun zoom() {
        val middle = width / 2f
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val scale = 1f - minOf(abs(middle - centre(child)) / middle.coerceAtLeast(1f), 1f) / 3f
            child.scaleX = scale
            child.scaleY = scale
        }
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        zoom()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int =
        super.scrollHorizontallyBy(dx, recycler, state).also { zoom() }

    override fun getCentralItem(): View? {
        val middle = width / 2f
        return (0 until childCount).mapNotNull { getChildAt(it) }.minByOrNull { abs(middle - centre(it)) }
    }
}
