package ru.jaltatec.app.core.account

import android.accounts.AccountManager
import android.content.Context
import io.reactivex.Single
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.ui.login.RemoteLoginRepository

/** The system account of the signed-in user. */
class AccountHelper(private val context: Context, private val settingsRepository: SettingsRepository) {

    /**
     * Signs in again with the saved account's password and stores the new access token; fails when
     * no account or password is saved.
     */
    fun refreshToken(): Single<String> {
        val accountManager = AccountManager.get(context)
        val account = AccountUtils.getExistingAccount(context)
            ?: return Single.error(IllegalStateException("No account"))
        val password = accountManager.getPassword(account)
            ?: return Single.error(IllegalStateException("No password"))
        accountManager.invalidateAuthToken(AccountUtils.ACCOUNT_TYPE, settingsRepository.accessToken)
        return RemoteLoginRepository().getUserToken(account.name, password).map { response ->
            Storage.setLoginData(response, account.name)
            accountManager.setAuthToken(account, AccountUtils.TOKEN_TYPE, response.accessToken)
            response.accessToken ?: ""
        }
    }
}
