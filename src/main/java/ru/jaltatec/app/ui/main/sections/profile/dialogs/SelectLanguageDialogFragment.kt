/*
 * Builds a single-choice dialog from a serialized list of language tags passed in the arguments.
 * Each tag is shown by its own locale's name with the first letter capitalized, for example "de"
 * as "Deutsch". Tapping a row posts the chosen tag to the parent fragment manager's result
 * listener and closes the dialog; cancel returns nothing.
 */
package ru.jaltatec.app.ui.main.sections.profile.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.Serializable
import java.util.Locale
import ru.jaltatec.app.R

/**
 * Lists the app's languages (argument "languages"), each in its own language, the current one checked; the choice
 * goes back as the result "select_lang_request_code" with the tag under "selected_language".
 */
class SelectLanguageDialogFragment : DialogFragment() {
    class LanguagesWrapper(val languages: List<String>) : Serializable

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        @Suppress("DEPRECATION")
        val languages = (requireArguments().getSerializable("languages") as LanguagesWrapper).languages
        val names = languages.map { tag ->
            Locale.forLanguageTag(tag).let { it.getDisplayLanguage(it) }.replaceFirstChar { it.titlecase() }
        }
        // Compares only the language part of the first app locale, so a tag with a region such as
        // "en-US" never matches. With no app locale set, the index is -1 and no row is checked.
        val current = languages.indexOf(AppCompatDelegate.getApplicationLocales()[0]?.language)
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.select_language)
            .setSingleChoiceItems(names.toTypedArray(), current) { _, which ->
                setFragmentResult("select_lang_request_code", bundleOf("selected_language" to languages[which]))
                // Closes the dialog right after the result is set, so one tap both chooses and
                // confirms.
                dismiss()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
