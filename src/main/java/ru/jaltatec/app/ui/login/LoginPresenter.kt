/*
 * Drives the login screen: it validates credentials, gets a token from LoginRepository, saves it
 * in Storage and in the Android AccountManager, and reports the outcome to LoginView and to any
 * AccountAuthenticatorResponse in the launching Intent. handleIntent must run before a login
 * succeeds, because the Intent it stores is reused as the OK result. Password and ESIA logins both
 * end in handleSuccessLogin, which fills mResultBundle through updateAccount and then calls finish
 * to answer the authenticator and close the view. Network calls are RxJava chains kept in one
 * CompositeDisposable and observed on the main thread.
 */
package ru.jaltatec.app.ui.login

import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import com.crashlytics.android.Crashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import ru.jaltatec.app.R
import ru.jaltatec.app.core.account.AccountUtils
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.LoginResponse
import ru.jaltatec.app.core.networking.scope
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.esiaauthorizator.data.EsiaCredentials
import ru.jaltatec.esiaauthorizator.data.EsiaLoginResponse
import ru.jaltatec.esiaauthorizator.data.EsiaRegion
import ru.jaltatec.esiaauthorizator.data.TaskId
import ru.jaltatec.esiaauthorizator.data.User

class LoginPresenter(
        private val loginView: LoginView,
        private val loginRepository: LoginRepository) {

    /**
     * Set from the launching Intent when AccountManager started this screen, null otherwise;
     * finish resets it to null so it is answered at most once.
     */
    private var mAccountAuthenticatorResponse: AccountAuthenticatorResponse? = null
    /**
     * Stays null unless a non-empty access token arrived, in which case finish reports
     * cancellation instead of a result.
     */
    private var mResultBundle: Bundle? = null
    private val compositeDisposable = CompositeDisposable()

    /**
     * Assigned only in handleIntent; reading it in updateAccount before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var intent: Intent

    /**
     * Invalid input only shows a field error and starts no request; the token request runs on the
     * IO scheduler set by the repository, and its result arrives on the main thread.
     */
    fun login(login: String, password: String, context: Context) {
        val isFormValid = validateCredentials(login, password)
        if (isFormValid) {
            loginView.hideError()
            loginView.showLoading()

            compositeDisposable.add(loginRepository.getUserToken(login, password)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { loginResponse -> handleSuccessLogin(loginResponse, login, password, context) },
                            { this.handleLoginError(it) }))
        }
    }

    /**
     * Username is checked before password, so with both empty only the username error is shown.
     */
    private fun validateCredentials(username: String, password: String): Boolean {
        if (username.isEmpty()) {
            loginView.showEmptyUsernameError()
            return false
        }
        if (password.isEmpty()) {
            loginView.showEmptyPasswordError()
            return false
        }
        return true
    }

    private fun handleSuccessLogin(loginData: LoginResponse, username: String, password: String, context: Context) {
        // Canceled unless updateAccount stores the account and sets RESULT_OK
        loginView.setResult(Activity.RESULT_CANCELED)
        // Must precede finish, which reads the mResultBundle that updateAccount fills.
        updateAccount(loginData, username, password, context)
        loginView.hideLoading()
        loginView.loginSuccess()
        finish()
    }

    /**
     * Login data goes to Storage even without a token; with a null or empty accessToken no account
     * is touched, mResultBundle stays unset and the activity result remains RESULT_CANCELED.
     */
    private fun updateAccount(loginData: LoginResponse, username: String, password: String, context: Context) {
        Storage.setLoginData(loginData, username)

        val authToken = loginData.accessToken
        if (!authToken.isNullOrEmpty()) {
            loginData.accessToken?.let {
                sendDeviceToken(it)
            }

            // Keys follow the AccountManager result convention: account name and type plus the
            // token and its type.
            val result = Bundle()
            loginData.accessToken?.let { addAccount(Account(username, AccountUtils.ACCOUNT_TYPE), password, it, context) }
            result.putString(AccountManager.KEY_ACCOUNT_NAME, username)
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, AccountUtils.ACCOUNT_TYPE)
            result.putString("authTokenType", AccountUtils.TOKEN_TYPE)
            result.putString(AccountManager.KEY_AUTHTOKEN, loginData.accessToken)

            setAccountAuthenticatorResult(result)
            loginView.setResult(Activity.RESULT_OK, intent)
        }
    }

    /**
     * Keeps one account per username and type: an existing one has its password and token
     * replaced, otherwise a new one is created.
     */
    private fun addAccount(account: Account, password: String, authToken: String, context: Context) {
        if (AccountUtils.accountExists(account, context)) {
            updateAccount(account, password, authToken, context)
        } else {
            createAccount(account, password, authToken, context)
        }
    }

    private fun createAccount(account: Account, password: String, authToken: String, context: Context) {
        val accountManager = AccountManager.get(context)
        val userData = Bundle()
        // The account is added with empty user data, and the token can only be set once the
        // account exists.
        accountManager.addAccountExplicitly(account, password, userData)
        accountManager.setAuthToken(account, AccountUtils.TOKEN_TYPE, authToken)
    }

    private fun updateAccount(account: Account, password: String, authToken: String, context: Context) {
        val accountManager = AccountManager.get(context)
        accountManager.setPassword(account, password)
        accountManager.setAuthToken(account, AccountUtils.TOKEN_TYPE, authToken)
    }

    /**
     * Server errors are shown with the description from the JSON error body when it is non-empty;
     * any other failure shows the original Throwable.
     */
    private fun handleLoginError(error: Throwable) {
        loginView.hideLoading()
        if (error is HttpException) {
            val errorBody: ResponseBody? = error.response().errorBody()
            // The body can be read only once; a null or empty body makes Gson return null, so
            // reading description throws and the catch falls back to the original error.
            val json = errorBody?.string()
            try {
                val baseError = Gson().fromJson(json, BaseResponse::class.java)
                if (!baseError.description.isNullOrEmpty()) {
                    loginView.showError(Throwable(baseError.description))
                } else {
                    loginView.showError(error)
                }

            } catch (ex: Exception) {
                loginView.showError(error)
            }
        } else {
            loginView.showError(error)
        }
    }

    fun handleIntent(intent: Intent) {
        this.intent = intent
        // onRequestContinued tells the caller the request continues in this UI, so it waits for
        // finish to send a result or an error.
        mAccountAuthenticatorResponse = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)
        if (mAccountAuthenticatorResponse != null) {
            mAccountAuthenticatorResponse?.onRequestContinued()
        }
    }

    /**
     * Exactly one answer reaches the authenticator: the stored bundle on success,
     * ERROR_CODE_CANCELED otherwise; the view closes in both cases.
     */
    fun finish() {
        if (mAccountAuthenticatorResponse != null) {
            val result = mResultBundle
            if (result != null) {
                mAccountAuthenticatorResponse?.onResult(result)
            } else {
                mAccountAuthenticatorResponse?.onError(AccountManager.ERROR_CODE_CANCELED, "canceled")
            }
            mAccountAuthenticatorResponse = null
        }

        loginView.finish()
    }

    /**
     * With no Firebase token nothing is sent, and a failed request is only printed, never shown to
     * the user.
     */
    private fun sendDeviceToken(accessToken: String) {
        try {
            FirebaseInstanceId.getInstance().token?.let { firebaseToken ->
                compositeDisposable.add(loginRepository.setDeviceToken(accessToken, firebaseToken)
                        .subscribe({ },
                                { error -> error.printStackTrace() }))
            }
        } catch (e: Exception) {
            // Exceptions from the Firebase call are logged to Crashlytics with the stored user id
            // instead of being propagated.
            logToCrashlytics(e.message, Storage.userId)
        }
    }

    private fun logToCrashlytics(msg: String?, userId: Long) {
        Crashlytics.setUserIdentifier(userId.toString())
        Crashlytics.log(msg ?: "")
    }

    private fun setAccountAuthenticatorResult(result: Bundle) {
        mResultBundle = result
    }

    fun loadUserInfo(context: Context) {
        val account = AccountUtils.getExistingAccount(context)
        loginView.fillUserData(account)
    }

    fun getLoginAdapter(context: Context): ArrayAdapter<String> {
        val accounts = AccountUtils.getAccounts(context)
        val list: MutableList<String> = mutableListOf()
        // Null accounts give an empty list, so the dropdown just has no suggestions.
        accounts?.forEach { account ->
            list.add(account.name)
        }
        return ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, list)
    }

    fun fillPassword(context: Context, login: String) {
        // A login with no stored password gets an empty field.
        val password = AccountUtils.getAccountPassword(Account(login, AccountUtils.ACCOUNT_TYPE), context)
        loginView.fillPassword(password
                ?: "")
        loginView.togglePasswordVisibilitySwitcher(false)
    }

    /**
     * On RESULT_OK with a User extra the ESIA session is exchanged for a token, otherwise the
     * not-linked error is shown; other result codes show an error only when the data carries a
     * Throwable under Throwable's class name.
     */
    fun handleEsiaAuthorizationResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val sessionId = data?.getSerializableExtra("taskId")
            val region = data?.getSerializableExtra("EsiaRegion")
            val user = data?.getSerializableExtra("User")

            if (user != null) {
                // taskId and EsiaRegion must be present whenever User is, since these non-null
                // casts throw on a missing extra.
                loginByEsiaCredentials(sessionId as TaskId, region as EsiaRegion, user as User)
            } else {
                // A missing user means the ESIA account is not linked to this app
                val appName = loginView.context.getString(R.string.app_name)
                val error = loginView.context.getString(R.string.esia_user_not_linked_err, appName)
                loginView.showError(Throwable(error))
            }
        } else {
            try {
                val fakeException = data?.getSerializableExtra(Throwable::class.java.name)
                if (fakeException is Throwable) {
                    handleLoginError(fakeException)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun loginByEsiaCredentials(taskId: TaskId, region: EsiaRegion, user: User) {
        // Missing ids fall back to 0 or an empty string, so the request is still sent.
        val esiaCredentials = EsiaCredentials(user.userId
                ?: 0, taskId.taskId
                ?: "", region.regionId
                ?: 0, "YOUR_ESIA_CLIENT_ID", "YOUR_ESIA_CLIENT_SECRET", scope)

        compositeDisposable.add(loginRepository.loginOverEsia(esiaCredentials)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { loginView.showLoading() }
                .doOnSuccess { loginView.hideLoading() }
                .subscribe(
                        { response -> handleEsiaSuccessLogin(response) },
                        { error -> handleLoginError(error) }
                ))
    }


    private fun handleEsiaSuccessLogin(response: EsiaLoginResponse?) {
        val context = loginView.context
        if (context != null) {
            // A login response is stored like a password login, under the fixed account name
            // ESIAUser with an empty password; without one the not-linked error is shown, and with
            // no view context nothing happens.
            response?.loginResponse?.let { esiaResponse ->
                val loginResponse = LoginResponse(null, esiaResponse.accessToken, esiaResponse.userId)
                handleSuccessLogin(loginResponse, "ESIAUser", "", loginView.context)
            }
                    ?: run {
                        val appName = context.getString(R.string.app_name)
                        val error = context.getString(R.string.esia_user_not_linked_err, appName)
                        loginView.showError(Throwable(error))
                    }
        }
    }
}
