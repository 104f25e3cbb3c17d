/*
 * Shows a bottom sheet that puts a ReportDetailsFragment into the chartArea container and feeds it
 * the person and group plots from the navigation arguments. The chart must be attached and given
 * its data before it resumes. After that the title is chosen by whether the person's plot has
 * formative marks.
 */
package ru.jaltatec.app.ui.main.sections.grades.subjectDetails.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.jaltatec.app.R
import ru.jaltatec.app.databinding.DialogReportBinding
import ru.jaltatec.app.ui.main.sections.grades.views.ReportDetailsFragment

class ReportBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Holds the binding from onCreateView and is nullable, so view access stays null-safe.
     */
    private var viewBinding: DialogReportBinding? = null
    private val args by navArgs<ReportBottomSheetDialogFragmentArgs>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = DialogReportBinding.inflate(inflater, container, false)
        return viewBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        // A recreated dialog reuses the chart fragment that its child manager restored.
        val fragment = childFragmentManager.findFragmentById(R.id.chartArea) as? ReportDetailsFragment ?: ReportDetailsFragment()
        // Adds the chart only when it isn't attached yet, so a restored instance isn't added
        // twice.
        if (!fragment.isAdded) childFragmentManager
            .beginTransaction()
            .add(R.id.chartArea, fragment)
            .commitAllowingStateLoss()
        // This runs before the fragment resumes, so it gets its data (which its saved state does
        // not keep) before it reads it.
        fragment.setDataDirectly(args.reportsPlot, args.groupReportsPlot)

        // Uses the formative-mark title only when hasFormativeMarks() returns true. A null plot,
        // or a false or null result, gives the general title.
        viewBinding?.title?.text =
                args.reportsPlot?.takeIf {
                    it.hasFormativeMarks() == true
                }?.let {
                    getString(R.string.avg_format_mark_changes_in_group)
                } ?: getString(R.string.avg_mark_changes_in_group)
    }
}
