package ru.jaltatec.app.ui.main.sections.menu.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ru.jaltatec.app.R
import ru.jaltatec.app.core.utils.LocaleManager

/** The older menu's language choice: the available languages, the listener gets the index of the one tapped. */
class SelectLanguageDialogFragment : DialogFragment() {
    interface SelectLanguageDialogListener {
        fun onSelectLanguageDialogListItemClick(which: Int)
    }

    private var listener: SelectLanguageDialogListener? = null

    companion object {
        fun getInstance(listener: SelectLanguageDialogListener) = SelectLanguageDialogFragment().also { it.listener = listener }

        fun getFragmentUID(): String = "SelectLanguageDialogFragment"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val names = LocaleManager.getAvailableLanguages().map {
            getString(
                when (it) {
                    LocaleManager.LOCALE_RUSSIAN -> R.string.russian
                    LocaleManager.LOCALE_KAZAKH -> R.string.kazakh
                    LocaleManager.LOCALE_UZBEK_L -> R.string.uzbek_l
                    else -> R.string.uzbek_r
                }
            )
        }
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.select_language)
            .setItems(names.toTypedArray()) { _, which -> listener?.onSelectLanguageDialogListItemClick(which) }
            .create()
    }
}
