/*
 * A ViewPager that neither intercepts nor consumes touch events. Pages can then change only from
 * code, such as setCurrentItem or a linked TabLayout.
 */
package ru.jaltatec.app.ui.main.sections.communication.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CommunicationViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    // Touch input is ignored, so pages cannot be swiped.
    override fun onInterceptTouchEvent(ev: MotionEvent) = false

    override fun onTouchEvent(ev: MotionEvent) = false
}
