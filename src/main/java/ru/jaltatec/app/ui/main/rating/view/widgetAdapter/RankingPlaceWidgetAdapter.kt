package ru.jaltatec.app.ui.main.rating.view.widgetAdapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.RankingPlace
import ru.jaltatec.app.core.toPx
import ru.jaltatec.app.databinding.ItemRankingPlaceWidgetBinding

/**
 * The avatars of the rating widget, each as big as its place's percent; the pupil's own one is framed. Places are
 * numbered only when paid.
 */
class RankingPlaceWidgetAdapter(private val paid: Boolean) :
    ListAdapter<RankingPlace, RankingPlaceWidgetAdapter.Holder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemRankingPlaceWidgetBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = with(holder.binding) {
        val place = getItem(position)
        val size = (32 + 24 * (place.percent ?: 0) / 100).toPx()
        avatarImageView.layoutParams = avatarImageView.layoutParams.apply { width = size; height = size }
        avatarImageView.setBackgroundResource(if (place.isContextUser) R.drawable.circle_blue_frame else 0)
        Glide.with(avatarImageView).load(place.imageUrl).apply(RequestOptions.circleCropTransform())
            .error(R.drawable.circle).into(avatarImageView)
        placeTextView.text = if (paid) place.place?.toString().orEmpty() else ""
    }

    class Holder(val binding: ItemRankingPlaceWidgetBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<RankingPlace>() {
            override fun areItemsTheSame(oldItem: RankingPlace, newItem: RankingPlace) = oldItem == newItem
            override fun areContentsTheSame(oldItem: RankingPlace, newItem: RankingPlace) = oldItem == newItem
        }
    }
}
