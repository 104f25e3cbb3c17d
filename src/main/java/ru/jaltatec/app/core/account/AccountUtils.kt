package ru.jaltatec.app.core.account

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import ru.jaltatec.app.core.storage.Storage

/** The app's accounts in the system AccountManager. */
object AccountUtils {
    const val ACCOUNT_TYPE = "kz.kundelik.mobile"
    const val TOKEN_TYPE = "full_access"

    fun getAccounts(context: Context): Array<Account> =
        AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)

    fun accountExists(account: Account, context: Context): Boolean = getAccounts(context).contains(account)

    /** The account last signed in with, else the first one, else null. */
    fun getExistingAccount(context: Context): Account? {
        val accounts = getAccounts(context)
        return accounts.firstOrNull { it.name == Storage.getLastAccount() } ?: accounts.firstOrNull()
    }

    /** The account the app signed in with, as getExistingAccount finds it. */
    fun getStoredAccount(context: Context): Account? = getExistingAccount(context)

    fun getAccountPassword(account: Account, context: Context): String? =
        if (accountExists(account, context)) AccountManager.get(context).getPassword(account) else null
}
