/*
 * A button toggle group whose buttons never stay checked: every constructor registers a listener
 * that unchecks a button as soon as it reports being checked.
 */
package ru.jaltatec.app.core.views

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.button.MaterialButtonToggleGroup

import ru.jaltatec.app.R

class NoClipToggleGroup : MaterialButtonToggleGroup {
    constructor(
        context: Context
    ) : super(context, null) {
        addOnButtonCheckedListener { toggleButton, checkedId, isChecked -> if (isChecked) uncheck(checkedId) }
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        addOnButtonCheckedListener { toggleButton, checkedId, isChecked -> if (isChecked) uncheck(checkedId) }
    }

    /**
     * With no explicit style, this constructor falls back to the theme's
     * materialButtonToggleGroupStyle attribute, while the context-only constructor passes no
     * attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs,
        R.attr.materialButtonToggleGroupStyle
    ) {
        addOnButtonCheckedListener { toggleButton, checkedId, isChecked -> if (isChecked) uncheck(checkedId) }
    }
}
