// The views of activity_mark_details as the Kotlin Android Extensions plug-in named them (it does not run on Kotlin 2).
package kotlinx.android.synthetic.main.activity_mark_details

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import ru.jaltatec.app.R

/**
 * Each property runs findViewById on the activity at every access, with no caching. A view is
 * therefore found only once a layout holding these ids has been set, and repeated reads repeat the
 * search.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
/**
 * contentContainer, error_loading_container, progress, markInfo, mask, lesson and the other
 * View-typed entries expose only View members without a further cast.
 */
val Activity.contentContainer: View get() = findViewById(R.id.contentContainer)
val Activity.error_loading_container: View get() = findViewById(R.id.error_loading_container)
val Activity.progress: View get() = findViewById(R.id.progress)
/**
 * The declared type is the cast applied to whatever view carries the id. A layout that puts a view
 * of another class under refreshButton fails at this access, not when the layout is inflated.
 */
val Activity.refreshButton: Button get() = findViewById(R.id.refreshButton)
val Activity.markInfo: View get() = findViewById(R.id.markInfo)
val Activity.mask: View get() = findViewById(R.id.mask)
val Activity.date: TextView get() = findViewById(R.id.date)
val Activity.subject: TextView get() = findViewById(R.id.subject)
val Activity.workType: TextView get() = findViewById(R.id.workType)
val Activity.value: TextView get() = findViewById(R.id.value)
val Activity.knowledgeAreaImage: ImageView get() = findViewById(R.id.knowledgeAreaImage)
val Activity.leftMark: TextView get() = findViewById(R.id.leftMark)
val Activity.leftMarkTitle: TextView get() = findViewById(R.id.leftMarkTitle)
val Activity.rightMark: TextView get() = findViewById(R.id.rightMark)
val Activity.rightMarkTitle: TextView get() = findViewById(R.id.rightMarkTitle)
val Activity.lesson: View get() = findViewById(R.id.lesson)
val Activity.moreAboutMarkContainer: View get() = findViewById(R.id.moreAboutMarkContainer)
val Activity.knowMoreButton: Button get() = findViewById(R.id.knowMoreButton)
val Activity.rankingPlaceRoot: View get() = findViewById(R.id.rankingPlaceRoot)
val Activity.achieve: ImageView get() = findViewById(R.id.achieve)
val Activity.titleText: TextView get() = findViewById(R.id.titleText)
val Activity.trendUp: View get() = findViewById(R.id.trendUp)
val Activity.averageMark: TextView get() = findViewById(R.id.averageMark)
val Activity.shareButton: Button get() = findViewById(R.id.shareButton)
val Activity.shareVkButton: Button get() = findViewById(R.id.shareVkButton)
val Activity.shareOkButton: Button get() = findViewById(R.id.shareOkButton)
