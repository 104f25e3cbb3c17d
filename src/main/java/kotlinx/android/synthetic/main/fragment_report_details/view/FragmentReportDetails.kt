// The views of fragment_report_details as the Kotlin Android Extensions plug-in named them (it does not run on Kotlin 2).
package kotlinx.android.synthetic.main.fragment_report_details.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import ru.jaltatec.app.R

/**
 * These extend any View. findViewById searches that view and its descendants on every access, so
 * the receiver must be the report details root or an ancestor of these ids. Nothing is cached
 * between calls.
 */
val View.aboutProContainer: View get() = findViewById(R.id.aboutProContainer)
val View.allGradesBySubject: View get() = findViewById(R.id.allGradesBySubject)
val View.headerContainer: View get() = findViewById(R.id.headerContainer)
/**
 * knowMoreButton and refreshButton are plain View here, unlike the Button-typed properties of the
 * same names for activity_mark_details. Only View members are reachable without a cast.
 */
val View.knowMoreButton: View get() = findViewById(R.id.knowMoreButton)
val View.refreshButton: View get() = findViewById(R.id.refreshButton)
val View.progress: View get() = findViewById(R.id.progress)
val View.averageMark: TextView get() = findViewById(R.id.averageMark)
val View.averageTitle: TextView get() = findViewById(R.id.averageTitle)
val View.avgTitle: TextView get() = findViewById(R.id.avgTitle)
val View.blurableContainer: ViewGroup get() = findViewById(R.id.blurableContainer)
val View.chartArea: ViewGroup get() = findViewById(R.id.chartArea)
val View.periodsContainer: ViewGroup get() = findViewById(R.id.periodsContainer)
val View.knowledgeAreaGroupImage: ImageView get() = findViewById(R.id.knowledgeAreaGroupImage)
