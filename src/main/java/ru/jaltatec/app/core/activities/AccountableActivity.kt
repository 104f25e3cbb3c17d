/*
 * Base activity whose AccountManager field is set only by member injection.
 */
package ru.jaltatec.app.core.activities

import android.accounts.AccountManager
import javax.inject.Inject

open class AccountableActivity : CoreActivity() {
    @Inject
    lateinit var accountManager: AccountManager
}
