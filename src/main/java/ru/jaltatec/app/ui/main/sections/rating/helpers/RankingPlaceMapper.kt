/*
 * Builds semicolon-separated log strings from ranking places and writes each result to the Android
 * log. One form covers a single place together with its position in a list. The other covers every
 * place in a wrapper, joined by slashes.
 */
package ru.jaltatec.app.ui.main.sections.rating.helpers

import android.util.Log
import ru.jaltatec.app.core.networking.responses.RankingPlace
import ru.jaltatec.app.core.networking.responses.RankingPlacesWrapper

object RankingPlaceMapper {
    fun map(rankingPlace: RankingPlace, rankingPlacesWrapper: RankingPlacesWrapper): String {
        return map(rankingPlace, rankingPlacesWrapper.rankingPlaces ?: emptyList())
    }

    /**
     * Fields are the index (-1 when the place is absent from the list), place, subject id and
     * average mark, falling back to the weighted mark; nulls print as "null". For example, index
     * 0, place 3, id 7 and mark 4.5 give "0;3;7;4.5".
     */
    fun map(rankingPlace: RankingPlace, rankingPlaces: List<RankingPlace>): String {
        return StringBuilder()
            .append("${rankingPlaces.indexOf(rankingPlace)};")
            .append("${rankingPlace.place};")
            .append("${rankingPlace.subject?.id};")
            .append("${rankingPlace.averageMark?.averageMark ?: rankingPlace.averageMark?.weightedAverageMark}")
            .toString()
            .removeSuffix(";")
            .also { Log.i("RankingPlaceMapper", it) }
    }

    /**
     * Each place yields place;id;mark and entries are joined by "/", for example
     * "3;7;4.5/5;2;null". A null or empty list gives an empty string.
     */
    fun map(rankingPlacesWrapper: RankingPlacesWrapper): String {
        val sb = StringBuilder()
        rankingPlacesWrapper.rankingPlaces?.forEach {
            sb
                .append("${it.place};")
                .append("${it.subject?.id};")
                .append("${it.averageMark?.averageMark ?: it.averageMark?.weightedAverageMark}")
                .append("/")
        }
        return sb.toString().removeSuffix("/").also { Log.i("RankingPlaceMapper", it) }
    }
}
