// The views of fragment_daybook found from its root view, as the Kotlin Android Extensions plug-in named them.
package kotlinx.android.synthetic.main.fragment_daybook.view

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.jaltatec.app.R
import ru.jaltatec.app.core.views.WeeklyView

val View.weeklyView: WeeklyView get() = findViewById(R.id.weeklyView)
val View.swipeRefresh: SwipeRefreshLayout get() = findViewById(R.id.swipeRefresh)
