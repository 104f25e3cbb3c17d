/*
 * Plugs the app's account type into the Android AccountManager. The system binds
 * AccountAuthenticatorService, which returns the binder of a fresh AccountAuthenticator. Adding an
 * account, and asking for a token when none is cached, both answer with an intent for
 * LoginActivity. That intent carries the caller's response so the sign-in screen can report back.
 * A cached token is returned directly, and the remaining operations return null or report no
 * features.
 */
package ru.jaltatec.app.core.account

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import ru.jaltatec.app.ui.login.LoginActivity

/** The app's account type: adding an account opens the sign-in; a saved token is handed out. */
class AccountAuthenticator(private val context: Context) : AbstractAccountAuthenticator(context) {
    companion object {
        fun loginIntent(context: Context, response: AccountAuthenticatorResponse?): Intent =
            Intent(context, LoginActivity::class.java)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
    }

    override fun addAccount(
        response: AccountAuthenticatorResponse?, accountType: String?, authTokenType: String?,
        requiredFeatures: Array<out String>?, options: Bundle?,
    ): Bundle = Bundle().apply { putParcelable(AccountManager.KEY_INTENT, loginIntent(context, response)) }

    override fun getAuthToken(
        response: AccountAuthenticatorResponse?, account: Account, authTokenType: String?, options: Bundle?,
    ): Bundle {
        // peekAuthToken only reads the token already cached for this account and type, so no
        // network call or password check happens here; getting a new token is left to
        // AccountHelper.refreshToken.
        val token = AccountManager.get(context).peekAuthToken(account, authTokenType)
        return Bundle().apply {
            // An empty string counts as missing, so a cleared token also sends the caller to sign
            // in.
            if (token.isNullOrEmpty()) {
                putParcelable(AccountManager.KEY_INTENT, loginIntent(context, response))
            } else {
                // Name, type and token together form the success bundle the AccountManager hands
                // back to whoever requested the token.
                putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
                putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
                putString(AccountManager.KEY_AUTHTOKEN, token)
            }
        }
    }

    /**
     * Returning null means these operations give the caller no result bundle.
     */
    override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle? = null
    override fun confirmCredentials(response: AccountAuthenticatorResponse?, account: Account?, options: Bundle?): Bundle? = null
    override fun getAuthTokenLabel(authTokenType: String?): String? = null
    override fun updateCredentials(
        response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?, options: Bundle?,
    ): Bundle? = null

    /**
     * Every feature query answers false, whatever account or features are asked about.
     */
    override fun hasFeatures(response: AccountAuthenticatorResponse?, account: Account?, features: Array<out String>?) =
        Bundle().apply { putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false) }
}

/** Binds the authenticator for the system. */
class AccountAuthenticatorService : Service() {
    /**
     * Each bind builds a new authenticator over the service's context; it keeps no state between
     * calls.
     */
    override fun onBind(intent: Intent?): IBinder? = AccountAuthenticator(this).iBinder
}
