// The views of activity_subject_progress as the Kotlin Android Extensions plug-in named them (it does not run on Kotlin 2).
package kotlinx.android.synthetic.main.activity_subject_progress

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.jaltatec.app.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.swipeRefersh: SwipeRefreshLayout get() = findViewById(R.id.swipeRefersh)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
