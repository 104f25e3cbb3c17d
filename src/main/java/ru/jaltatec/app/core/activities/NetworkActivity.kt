/*
 * Base activity adding a DnevnikApi; reading it before injection throws.
 */
package ru.jaltatec.app.core.activities

import javax.inject.Inject
import ru.jaltatec.app.core.networking.DnevnikApi

open class NetworkActivity : AccountableActivity() {
    @Inject
    lateinit var api: DnevnikApi
}
