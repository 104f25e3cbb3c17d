package ru.jaltatec.app.ui.main.rating.view.adapter

import ru.jaltatec.app.core.networking.responses.RankingPlace

/** A row of the class rating. */
class RankingPlaceItem(val data: RankingPlace)
