/*
 * Binds a feed card for a rating: a trend label, the user's place badge or a lock, and a strip of
 * ranking participants. applyData first replaces the disposables from the previous bind. It then
 * draws the trend, the place and the participants, sets up the widget click and logs a view event.
 * The participant strip first shows the context user moved one slot toward their previous place.
 * After a 1.5-second timer it is swapped for the current list so the adapter can animate the move.
 * compositeDisposable is shared by applyData and animate, so each rebind cancels a swap still
 * pending from the previous bind.
 */
package ru.jaltatec.app.ui.main.sections.feed.views.adapters

import android.view.View
import androidx.core.content.ContextCompat
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import ru.jaltatec.app.R
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.networking.models.RankingPosition
import ru.jaltatec.app.core.networking.models.Rating
import ru.jaltatec.app.core.networking.responses.RankingPlace
import ru.jaltatec.app.core.networking.responses.RankingPlace.Trend
import ru.jaltatec.app.core.networking.responses.RankingPlace.Trend.Down
import ru.jaltatec.app.core.networking.responses.RankingPlace.Trend.Up
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.databinding.ItemFeedRatingBinding
import ru.jaltatec.app.ui.main.rating.view.widgetAdapter.RankingPlaceWidgetAdapter
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class RatingViewHolder(
    val viewBinding: ItemFeedRatingBinding,
    val clickListener: ClickListener
) : FeedItemHolder<Rating>(viewBinding.root) {

    /**
     * Holds the pending timer from animate. It is replaced on every applyData so that a timer from
     * an earlier bind cannot submit its list into this reused holder.
     */
    var compositeDisposable = CompositeDisposable()

    interface ClickListener : FeedItemClickListener {
        fun onDetailsClick(view: View, data: Rating?)
    }

    companion object {
        const val ACTION_CLICK = "click"
        const val ACTION_VIEW = "view"
        const val TREND_UP = "up"
        const val TREND_DOWN = "down"
        const val TREND_STABLE = "noTrend"
    }

    /**
     * One adapter per holder, kept across binds; showRankingPlaces attaches it to the RecyclerView
     * again on each bind.
     */
    val adapter =
        RankingPlaceWidgetAdapter(false) //Адаптер для отображения позиций и аватаров участников рейтинга

    override fun applyData(data: Rating?, paid: Boolean) {
        // Disposing cancels a timer still waiting from the last bind. A fresh container is then
        // needed, because a disposed CompositeDisposable disposes anything added to it afterwards.
        if (!compositeDisposable.isDisposed) compositeDisposable.dispose()
        compositeDisposable = CompositeDisposable()

        val rankingPosition = data?.rankingPosition
        showTrend(data?.rankingPosition) // показ плашки с трендом (стал лучше/стал хуже)

        // Only an explicit false from contentRestricted() counts as premium. A null result or a
        // missing rankingPosition shows the locked variant.
        val isPremium =
            data?.rankingPosition?.contentRestricted() == false // определение доступности содержимого (подписка/тариф)
        showPlace(rankingPosition, isPremium) // показ плашки с текущим местом ученика в рейтинге

        data?.rankingPlaces?.let {
            // Without trend data, Equal is passed, so revertRankingPlaces keeps the order and the
            // delayed swap submits an identical list.
            showRankingPlaces(it, rankingPosition?.placeTrend ?: Trend.Equal)
        } // показ позиций и аватаров участников рейтинга

        viewBinding.ratingContainer.setOnClickListener {
            clickListener.onDetailsClick(viewBinding.root, data)
            sendLogRatingWidget(data, ACTION_CLICK)
        } // обработка клика по всему виджету

        // Runs on every bind, so rebinding the same item logs another view event.
        sendLogRatingWidget(data, ACTION_VIEW)
    }

    /*
    * функция показа плашки с трендом (стал лучше/стал хуже)
    * */
    private fun showTrend(rankingPosition: RankingPosition?) {
        // Any other trend, including a null position, gets no icon and blue text.
        val icon = when (rankingPosition?.placeTrend) {
            Up -> R.drawable.ic_trend_up
            Down -> R.drawable.ic_trend_down
            else -> null
        } // определение иконки тренда : (стрелочка вверх - стрелочка вниз - без иконки)

        val color = when (rankingPosition?.placeTrend) {
            Up -> R.color.dk_grass
            Down -> R.color.dk_scarlet
            else -> R.color.dk_default_blue
        } // определение цвета тренда : (зеленый - красный - синий)

        viewBinding.statusTextView.apply {
            text = rankingPosition?.trendDescription
            setTextColor(ContextCompat.getColor(context, color))
            setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                icon?.let {
                    ContextCompat.getDrawable(context, it)
                },
                null
            )
        }
    }

    /*
    * функция показа плашки с текущим местом ученика в рейтинге
    * */
    private fun showPlace(rankingPosition: RankingPosition?, isPremium: Boolean) {
        when (isPremium) //определение вариации виджета для пользователей с платным и бесплатным тарифом
        {
            true -> bindPaidPlace(rankingPosition)
            false -> bindFreePlace()
        }
    }

    /*
    * функция отрисовки плашки с местом для пользователей с платным тарифом
    * */
    private fun bindPaidPlace(rankingPosition: RankingPosition?) = with(viewBinding) {
        place.setVisibility(true)
        place.setTextColor(
            ContextCompat.getColor(
                viewBinding.root.context,
                when (rankingPosition?.place) {
                    1 -> R.color.dk_olive
                    else -> R.color.dk_dusk
                }
            )
        )
        place.text = rankingPosition?.place.toString()

        placeBackground.setImageResource(
            when (rankingPosition?.place) {
                1, 2, 3 -> R.drawable.place_bg_widget_yellow
                else -> R.drawable.place_bg_widget_white
            }
        )
        placeLock.setVisibility(false)
    }

    /*
    * функция отрисовки плашки с замком для пользователей с бесплатным тарифом
    * */
    private fun bindFreePlace() = with(viewBinding) {
        place.setVisibility(false)
        placeLock.setVisibility(true)
        placeBackground.setImageResource(R.drawable.place_bg_widget_white)
    }

    /*
    * функция показа позиций и аватаров участников рейтинга
    */
    private fun showRankingPlaces(rankingPlaces: List<RankingPlace>, placeTrend: Trend) {
        // setPercent changes the RankingPlace objects themselves. The reverted copy and the
        // current list hold the same objects, so both show the same percents.
        calculatePercent(rankingPlaces)
        val revertedRankingPlaces = revertRankingPlaces(rankingPlaces, placeTrend)
        viewBinding.ratingRecyclerView.adapter = adapter
        // The commit callback runs once the reverted list has been applied, so the 1.5-second wait
        // starts only after the previous-place layout is in the adapter.
        adapter.submitList(revertedRankingPlaces) {
            animate(rankingPlaces)
        }
    }

    /*
    * функция отложенной подмены списка виджета рейтинга на актуальный для отображения анимации
    * */
    fun animate(rankingPlaces: List<RankingPlace>) {
        // The timer runs on the io scheduler and is observed on the main thread, because
        // submitList must be called there. The empty error consumer ignores failures.
        compositeDisposable.add(
            Flowable.timer(
                1500L,
                TimeUnit.MILLISECONDS,
                Schedulers.io()
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    adapter.submitList(rankingPlaces)
                }, {})
        )
    }

    /*
    * функция перестановки места ученика на соседнюю позицию согласно тренду (прежнее место) для последующей анимации
    * */
    private fun revertRankingPlaces(
        rankingPlaces: List<RankingPlace>,
        placeTrend: Trend
    ): List<RankingPlace> {
        // If no entry is the context user, index is -1 and the bounds check below leaves the list
        // unchanged.
        val contextData = rankingPlaces.firstOrNull { it.isContextUser() }
        val index = rankingPlaces.indexOf(contextData)
        // Example: the user is at index 0 of three entries and the trend is Up, so positionUpdated
        // is 1. The entry at 1 moves to 0 and the user to 1, showing the old, lower place first.
        // With Down at index 0, positionUpdated is -1 and nothing moves.
        val positionUpdated = when (placeTrend) {
            Up -> index + 1
            Down -> index - 1
            else -> index
        }

        return with(rankingPlaces.toMutableList()) {
            // Keeps both indices inside the list, so the first and last entries can't be moved
            // past the ends.
            if (index >= 0 && size >= positionUpdated + 1 && positionUpdated >= 0) {
                set(index, get(positionUpdated))
                if (contextData != null) {
                    set(positionUpdated, contextData)
                }
            }

            // Returns the changed copy. The caller's list keeps the current order for animate.
            this
        }
    }

    /*
    *  отправка логов
    * */
    private fun sendLogRatingWidget(data: Rating?, action: String) {
        Log.logRatingWidget(
            viewBinding.root.context,
            javaClass,
            data?.rankingPosition?.place.toString(),
            when (data?.rankingPosition?.placeTrend) {
                Up -> TREND_UP
                Down -> TREND_DOWN
                else -> TREND_STABLE
            },
            action
        )
    }

    /**
     * Sets 100 and 75 percent for the first two entries when there are at least two. The third
     * gets 50 only when there are exactly three. One entry gets no percent, and in lists longer
     * than three only the first two are set.
     */
    private fun calculatePercent(places: List<RankingPlace>) {
        if (places.size >= 2) {
            places[0].setPercent(100)
            places[1].setPercent(75)
        }

        if (places.size == 3) {
            places[2].setPercent(50)
        }
    }

}
