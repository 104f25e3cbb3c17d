package ru.jaltatec.app.ui.main.sections.feed.tracker.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.networking.models.ChildLocationInfo
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.utils.LetterAvatar

/**
 * A child whose phone is not linked to the tracker (the argument "personInfo"): the child and how to link the phone,
 * with the link code (the argument "code") where the child has one. Back returns to the map.
 */
class LinkChildFragment : CoreFragment(R.layout.fragment_link_child) {
    override val name: String = "LinkChildScreen"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val person = arguments?.getSerializable("personInfo") as ChildLocationInfo.PersonInfo
        val code = arguments?.getString("code")
        view.findViewById<Toolbar>(R.id.linkChildToolbar).apply {
            setNavigationIcon(R.drawable.ic_arrow_back_wild_gray)
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
        view.findViewById<TextView>(R.id.nameTextView).text = listOfNotNull(person.firstName, person.lastName).joinToString(" ")
        view.findViewById<TextView>(R.id.codeTextView).apply {
            text = getString(R.string.link_child_code, code)
            setVisibility(code != null)
        }
        val avatar = view.findViewById<ImageView>(R.id.avatarImageView)
        Glide.with(avatar).load(person.avatarUrl).apply(RequestOptions.circleCropTransform())
            .error(Glide.with(avatar).load(LetterAvatar.createAvatar(avatar.context, person.initials)).apply(RequestOptions.circleCropTransform()))
            .into(avatar)
    }
}
