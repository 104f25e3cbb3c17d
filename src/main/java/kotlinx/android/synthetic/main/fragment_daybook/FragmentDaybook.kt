// The views of fragment_daybook as the Kotlin Android Extensions plug-in named them (it does not run on Kotlin 2).
package kotlinx.android.synthetic.main.fragment_daybook

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import ru.jaltatec.app.R
import ru.jaltatec.app.core.views.WeeklyView

/**
 * Each getter calls requireView() first. It throws IllegalStateException while the fragment has no
 * view, that is, inside onCreateView before it returns or after onDestroyView. Callbacks that can
 * outlive the view should check view for null first.
 */
val Fragment.weeklyView: WeeklyView get() = requireView().findViewById(R.id.weeklyView)
/**
 * Inside onCreateView, where requireView() still throws, the View-based twins in
 * fragment_daybook.view can read weeklyView and swipeRefresh from the inflated root instead.
 */
val Fragment.swipeRefresh: SwipeRefreshLayout get() = requireView().findViewById(R.id.swipeRefresh)
val Fragment.appbar: AppBarLayout get() = requireView().findViewById(R.id.appbar)
val Fragment.progressContainer: View get() = requireView().findViewById(R.id.progressContainer)
val Fragment.homeWorkRecyclerView: RecyclerView get() = requireView().findViewById(R.id.homeWorkRecyclerView)
val Fragment.noHomeworks: View get() = requireView().findViewById(R.id.noHomeworks)
val Fragment.illustration: ImageView get() = requireView().findViewById(R.id.illustration)
val Fragment.tasksCompleted: TextView get() = requireView().findViewById(R.id.tasksCompleted)
val Fragment.dayHomeWorkProgressBar: ProgressBar get() = requireView().findViewById(R.id.dayHomeWorkProgressBar)
val Fragment.rewardImage: ImageView get() = requireView().findViewById(R.id.rewardImage)
val Fragment.motivator: TextView get() = requireView().findViewById(R.id.motivator)
