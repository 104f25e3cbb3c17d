/*
 * Shows a pro-version screen whose scrolling content is pushed down by a top margin given in dp,
 * and whose button opens the payment screen. The margin goes through newInstance into the
 * arguments bundle. onViewCreated reads it back from there, falling back to the field, converts it
 * to pixels and sets it on the content's layout params.
 */
package ru.jaltatec.app.ui.payments.view

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton

import ru.jaltatec.app.R
import ru.jaltatec.app.core.utils.Log

class ProVersionFragment : Fragment() {
    /**
     * Top margin in dp. It is kept in the arguments too, so a recreated fragment keeps it.
     */
    private var contentMarginTop: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pro_version, container, false)
    }

    /**
     * The dp value is scaled by screen density, so 16 dp at density 2.0 becomes 32 px, and toInt
     * drops any fraction. The cast expects the content to sit in a FrameLayout. Any exception in
     * this block is printed, so the button below still gets its listener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            val content = requireView().findViewById<NestedScrollView>(R.id.content)
            val layoutParams = content.layoutParams as FrameLayout.LayoutParams
            layoutParams.setMargins(
                0,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (arguments?.getInt(MARGIN_TOP_KEY, contentMarginTop) ?: contentMarginTop).toFloat(),
                    resources.displayMetrics
                ).toInt(),
                0,
                0
            )
            requireView().findViewById<NestedScrollView>(R.id.content).layoutParams =
                layoutParams
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        requireView().findViewById<MaterialButton>(R.id.more_button)
            .setOnClickListener {
                context?.let { context ->
                    PaymentActivity.show(context, 3)
                }
                Log.logViewAction(javaClass, it)
            }
    }

    fun setContentMargin(marginTop: Int) {
        contentMarginTop = marginTop
        arguments?.putInt(MARGIN_TOP_KEY, marginTop)
    }

    companion object {
        const val TAG = "ProVersionFragment"
        private const val MARGIN_TOP_KEY = "contentMarginTop"

        /**
         * setContentMargin runs while arguments is still null, so its putInt does nothing; the
         * next line creates the bundle that keeps the margin.
         */
        fun newInstance(marginTop: Int): ProVersionFragment = ProVersionFragment()
            .apply {
                setContentMargin(marginTop)
                arguments = Bundle().apply { putInt(MARGIN_TOP_KEY, marginTop) }
            }
    }
}
