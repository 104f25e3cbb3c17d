/*
 * Builds one row per context person, with the name and a circle-cropped photo, and reports a tap
 * to a SelectPersonListener before the sheet dismisses itself. The persons and the listener arrive
 * only through getInstance and live in plain fields, not in the fragment arguments, so a sheet the
 * system recreates has neither of them.
 */
package ru.jaltatec.app.ui.main.general.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.ContextPerson
import ru.jaltatec.app.databinding.DialogSelectPersonBinding
import ru.jaltatec.app.databinding.ItemSelectPersonBinding

/** Lists the persons to choose from; tapping a photo changes that person's avatar. */
class SelectPersonBottomSheetDialogFragment : BottomSheetDialogFragment() {
    private var persons: List<ContextPerson> = emptyList()
    /**
     * Nullable, so taps on a sheet that has no listener call nothing and only dismiss it.
     */
    private var listener: SelectPersonListener? = null

    companion object {
        fun getInstance(persons: List<ContextPerson>, listener: SelectPersonListener) =
            SelectPersonBottomSheetDialogFragment().apply {
                this.persons = persons
                this.listener = listener
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogSelectPersonBinding.inflate(inflater, container, false)
        // Recreated without its persons (after a configuration change), the dialog just closes.
        if (persons.isEmpty()) dismissAllowingStateLoss()
        for (person in persons) {
            // Inflated with attachToParent set to true, so each row is added to personsContainer
            // in list order; the binding is kept only to fill the row and wire its clicks.
            val item = ItemSelectPersonBinding.inflate(inflater, binding.personsContainer, true)
            item.personName.text = person.fullName
            Glide.with(item.personAvatar).load(person.avatarUrl)
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_tab_profile))
                .into(item.personAvatar)
            // A tap anywhere on the row selects the person. The photo has its own click listener,
            // so a tap on it asks for an avatar change instead of selecting.
            item.root.setOnClickListener {
                listener?.personSelected(person, it)
                dismiss()
            }
            item.personAvatar.setOnClickListener {
                listener?.onChangePersonAvatarClick(person, it)
                dismiss()
            }
        }
        return binding.root
    }
}
