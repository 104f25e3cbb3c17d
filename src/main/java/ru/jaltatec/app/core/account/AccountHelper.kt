package ru.jaltatec.app.core.account

import android.accounts.AccountManager
import android.accounts.OperationCanceledException
import android.app.Activity
import android.content.Context
import androidx.activity.result.contract.ActivityResultContracts
import io.reactivex.Single
import ru.jaltatec.app.core.payments.BillingActivity
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.ui.login.RemoteLoginRepository

/** The system account of the signed-in user. */
class AccountHelper(private val context: Context, private val settingsRepository: SettingsRepository) {
    private var addAccount: ((BillingActivity) -> Unit)? = null

    /**
     * Gives the activity the saved account, or opens the sign-in (the screen the authenticator
     * offers) and then gives it the new account; backing out of the sign-in fails.
     */
    fun attachLifecycle(activity: BillingActivity) {
        val login = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val account = AccountUtils.getExistingAccount(context)
            if (result.resultCode == Activity.RESULT_OK && account != null) {
                activity.accountReceived(account)
            } else {
                activity.failToGetAccount(OperationCanceledException("Sign-in canceled"))
            }
        }
        addAccount = { login.launch(AccountAuthenticator.loginIntent(it, null)) }
        val account = AccountUtils.getExistingAccount(context)
        if (account != null) activity.accountReceived(account) else addAccount(activity)
    }

    fun addAccount(activity: BillingActivity) {
        addAccount?.invoke(activity)
    }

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
