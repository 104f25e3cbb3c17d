/*
 * Drives the login screen. It checks the entered credentials, sends them through LoginRepository
 * on an IO thread, and turns the server's reason code into a view action or, on success, into a
 * system account in AccountManager. On success the response handling saves the login data, creates
 * or updates the account and records a result bundle. finish() then hands that bundle to the
 * AccountAuthenticatorResponse that handleIntent captured, so handleIntent must run first for the
 * caller to get a result. ESIA logins reuse the same path by wrapping their token in a
 * LoginResponse under a fixed login name.
 */
package ru.jaltatec.app.ui.login.presenter

import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ru.jaltatec.app.R
import ru.jaltatec.app.core.account.AccountUtils
import ru.jaltatec.app.core.fragments.BasePresenter
import ru.jaltatec.app.core.networking.models.LoginData
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.LoginResponse
import ru.jaltatec.app.core.networking.scope
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.ui.login.repository.LoginRepository
import ru.jaltatec.app.ui.login.view.LoginView
import ru.jaltatec.esiaauthorizator.data.EsiaCredentials
import ru.jaltatec.esiaauthorizator.data.EsiaLoginResponse
import ru.jaltatec.esiaauthorizator.data.EsiaRegion
import ru.jaltatec.esiaauthorizator.data.TaskId
import ru.jaltatec.esiaauthorizator.data.User

class LoginPresenter(
    private val loginRepository: LoginRepository,
    private val settingsRepository: SettingsRepository
) : BasePresenter<LoginView>() {
    // Login name used for accounts authorized through ESIA
    private val esiaLogin = "ESIAUser"
    /**
     * Filled by the account-saving step after a successful login; finish() passes it to the
     * authenticator response, and while it is null finish() reports cancellation instead.
     */
    private var mResultBundle: Bundle? = null
    /**
     * Taken from the launching intent and cleared in finish(), so the waiting caller is answered
     * at most once.
     */
    private var mAccountAuthenticatorResponse: AccountAuthenticatorResponse? = null
    var intent: Intent? = null

    /**
     * Keeps the intent so a later successful login can return it through view.setResult, and tells
     * the waiting AccountManager caller the request is still in progress. An intent without the
     * response extra leaves the field null, and finish() then only closes the view.
     */
    fun handleIntent(intent: Intent) {
        this.intent = intent
        mAccountAuthenticatorResponse =
            intent.getParcelableExtra<AccountAuthenticatorResponse?>(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)
        mAccountAuthenticatorResponse?.onRequestContinued()
    }

    /**
     * Does nothing if validation fails. Otherwise it clears errors and the keyboard, shows the
     * spinner and runs the request off the main thread, delivering results on the main thread.
     * doFinally hides the spinner after success, error or disposal.
     */
    fun login(login: String, password: String, context: Context) {
        if (!credentialsIsValid(login, password))
            return
        view?.hideError()
        view?.hideKeyBoard()
        view?.showLoading()
        val loginData = LoginData(password = password, username = login)
        compositeDisposable.add(
            loginRepository.authorize(loginData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view?.hideLoading() }
                .subscribe({ loginResponse ->
                    handleLoginResponse(loginResponse, login, password, context)
                }, { e ->
                    handleLoginError(e)
                })
        )
    }

    /**
     * Only empty strings are rejected, and the username is checked first, so with both empty only
     * the username error appears; whitespace passes.
     */
    private fun credentialsIsValid(login: String, password: String): Boolean {
        var isValid = true
        if (login.isEmpty()) {
            view?.showEmptyUsernameError()
            isValid = false
        } else if (password.isEmpty()) {
            view?.showEmptyPasswordError()
            isValid = false
        }

        return isValid
    }

    /**
     * Acts only when the response carries credentials; without them nothing is saved and no result
     * bundle is set. The steps run in order: store login data, start the push token upload, write
     * the system account, then record the bundle that finish() returns.
     */
    private fun updateAccount(
        loginData: LoginResponse,
        login: String,
        password: String,
        context: Context
    ) {
        loginData.credentials?.let {
            settingsRepository.setLoginData(it, login)
            sendDeviceToken()
            val result = Bundle()
            val account = Account(login, AccountUtils.ACCOUNT_TYPE)
            // The non-null assertion throws if the credentials lack an access token, after
            // settings were already saved above.
            addAccount(account, password, it.accessToken!!, context)

            result.putString(AccountManager.KEY_ACCOUNT_NAME, login)
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, AccountUtils.ACCOUNT_TYPE)
            result.putString("authTokenType", AccountUtils.TOKEN_TYPE)
            result.putString(AccountManager.KEY_AUTHTOKEN, it.accessToken)
            setAccountAuthenticatorResult(result)

            // Uses the intent stored by handleIntent; if none was stored, no OK result is set
            // here.
            intent?.let { intent ->
                view?.setResult(Activity.RESULT_OK, intent)
            }
        }
    }

    /**
     * Sets the password and token on an account that already exists, otherwise creates it; both
     * branches store the same token under TOKEN_TYPE.
     */
    private fun addAccount(account: Account, password: String, authToken: String, context: Context) {
        if (AccountUtils.accountExists(account, context)) {
            updateAccount(account, password, authToken, context)
        } else {
            createAccount(account, password, authToken, context)
        }
    }

    private fun createAccount(
        account: Account,
        password: String,
        authToken: String,
        context: Context
    ) {
        val am = AccountManager.get(context)
        // The empty bundle attaches no user data to the new account.
        am.addAccountExplicitly(account, password, Bundle())
        am.setAuthToken(account, AccountUtils.TOKEN_TYPE, authToken)
    }

    private fun updateAccount(
        account: Account,
        password: String,
        authToken: String,
        context: Context
    ) {
        val am = AccountManager.get(context)
        am.setPassword(account, password)
        am.setAuthToken(account, AccountUtils.TOKEN_TYPE, authToken)
    }

    /**
     * The ESIA branch comes first because the wrapped ESIA response has no reason and would
     * otherwise reach the error branch. Among server reasons, only "Authenticate" saves the
     * account and closes the screen. Activation and password-change reasons hand the rules to the
     * view, and any other reason, including null, shows the description as an error.
     */
    private fun handleLoginResponse(
        loginData: LoginResponse,
        login: String,
        password: String,
        context: Context
    ) {
        if (login == esiaLogin) {
            updateAccount(loginData, login, password, context)
            view?.setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        when (loginData.reason) {
            "HaveNotActiveMemberships" -> view?.showAccessDenied(
                loginData.description,
                loginData.teacherAppLink
            )

            "TeacherHaveNotAccess" -> view?.showAccessDenied(
                loginData.description,
                loginData.teacherAppLink,
                false
            )

            "FirstLogin" -> view?.firstLogin(
                loginData.activationData,
                loginData.validationRules
            )

            "ChangePassword" -> view?.changePassword(
                loginData.activationData,
                loginData.validationRules
            )

            "Authenticate" -> {
                updateAccount(loginData, login, password, context)
                view?.setResult(Activity.RESULT_CANCELED)
                finish()
            }

            else -> view?.showError(Throwable(loginData.description))
        }
    }

    /**
     * For HTTP errors the error body is parsed as BaseResponse so the server's own description can
     * be shown. An empty description, missing body or unparsable JSON falls back to the original
     * exception. A null body makes Gson return null, and reading its description throws into the
     * catch.
     */
    private fun handleLoginError(error: Throwable) {
        view?.hideLoading()
        if (error is HttpException) {
            val responseBody = error.response()?.errorBody()?.string()
            try {
                val errorResponse = Gson().fromJson(responseBody, BaseResponse::class.java)
                if (!errorResponse.description.isNullOrEmpty()) {
                    view?.showError(Throwable(errorResponse.description))
                } else {
                    view?.showError(error)
                }
            } catch (ex: Exception) {
                view?.showError(error)
            }
        } else {
            view?.showError(error)
        }
    }

    /**
     * Fetches the messaging token asynchronously. On success it uploads the token on an IO thread
     * and ignores both outcomes; on failure it logs the failure message with the stored user id to
     * Crashlytics.
     */
    private fun sendDeviceToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val token = task.result
                compositeDisposable.add(
                    loginRepository.setDeviceToken(token)
                        .subscribeOn(Schedulers.io())
                        .subscribe({

                        }, {

                        })
                )
            } else {
                val exception = task.exception
                val msg = exception?.message
                val userId = settingsRepository.userId
                logToCrashlytics(msg, userId)
            }
        }
    }

    /**
     * The user id is set before logging so the entry is tied to it; a null message is logged as an
     * empty string.
     */
    private fun logToCrashlytics(msg: String?, userId: Long) {
        FirebaseCrashlytics.getInstance().setUserId(userId.toString())
        FirebaseCrashlytics.getInstance().log(msg ?: "")
    }

    private fun setAccountAuthenticatorResult(result: Bundle?) {
        mResultBundle = result
    }

    fun loadUserInfo(context: Context) {
        val account = AccountUtils.getExistingAccount(context, settingsRepository)
        view?.fillUserData(account)
    }

    /**
     * Suggestions come from the names of accounts returned by AccountUtils; with no accounts the
     * dropdown is empty.
     */
    fun getLoginAdapter(context: Context): ArrayAdapter<String> {
        val accounts = AccountUtils.getAccounts(context)
        val items = ArrayList<String?>()
        for (account in accounts) {
            items.add(account.name)
        }
        return ArrayAdapter(
            context,
            android.R.layout.simple_dropdown_item_1line,
            items
        )
    }

    /**
     * The password is read from the account with this name and the app's account type. A missing
     * password fills an empty field, and the visibility switcher is turned off.
     */
    fun fillPassword(context: Context, login: String) {
        val account = Account(login, AccountUtils.ACCOUNT_TYPE)
        val password = AccountUtils.getAccountPassword(account, context)
        view?.fillPassword(password ?: "")
        view?.togglePasswordVisibilitySwitcher(false)
    }

    /**
     * Each argument is cast to its non-null type before the login call.
     */
    fun handleEsiaAuthorizationResult(taskId: TaskId?, region: EsiaRegion?, user: User?) {
        loginByEsiaCredentials(taskId as TaskId, region as EsiaRegion, user as User)
    }

    /**
     * Missing ids fall back to 0 or an empty string. The spinner is shown on subscribe but hidden
     * only on success, and errors get no handling here.
     */
    private fun loginByEsiaCredentials(taskId: TaskId, region: EsiaRegion, user: User) {
        val credentials = EsiaCredentials(
            userId = user.userId ?: 0L,
            taskId = taskId.taskId ?: "",
            regionId = region.regionId ?: 0,
            clientId = "YOUR_CLIENT_ID",
            appId = "YOUR_CLIENT_SECRET",
            scope = scope
        )

        compositeDisposable.add(
            loginRepository.loginOverEsia(credentials)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.showLoading() }
                .doOnSuccess { view?.hideLoading() }
                .subscribe({ esiaLoginResponse ->
                    handleEsiaSuccessLogin(esiaLoginResponse)
                }, {

                })
        )
    }

    /**
     * A response without an inner login result shows esia_user_not_linked_err, formatted with the
     * app name twice. Otherwise it builds a LoginResponse holding only credentials, so
     * handleLoginResponse takes its ESIA branch and saves the account under esiaLogin with an
     * empty password. Without a view context nothing further happens.
     */
    private fun handleEsiaSuccessLogin(loginResponse: EsiaLoginResponse?) {
        val viewContext = view?.context
        val appName = viewContext?.getString(R.string.app_name)
        val unknownError =
            viewContext?.getString(R.string.esia_user_not_linked_err, appName, appName)
        val esiaLoginResponse = loginResponse?.loginResponse
        if (esiaLoginResponse == null) {
            view?.showError(Throwable(unknownError))
            return
        }

        view?.context?.let { context ->
            val credentials = LoginResponse.Credentials(
                accessToken = esiaLoginResponse.accessToken,
                userId = esiaLoginResponse.userId
            )
            val response = LoginResponse(
                credentials = credentials
            )
            handleLoginResponse(response, esiaLogin, "", context)
        }
    }

    /**
     * Called after activation or a password change. It feeds the response back into
     * handleLoginResponse with the username and password from activationData, so an "Authenticate"
     * reason saves the account and closes the screen. It returns at once if there is no view
     * context.
     */
    fun finishActivationOrPasswordChange(response: LoginResponse) {
        val context = view?.context ?: return
        handleLoginResponse(
            response,
            response.activationData?.username ?: "",
            response.activationData?.password ?: "123",
            context
        )
    }

    /**
     * Answers the authenticator caller with the stored bundle, or with ERROR_CODE_CANCELED if no
     * login saved one, then closes the view in every case.
     */
    fun finish() {
        mAccountAuthenticatorResponse?.let { response ->
            mResultBundle?.let { result ->
                response.onResult(result)
            } ?: response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled")
            mAccountAuthenticatorResponse = null
        }
        view?.finish()
    }
}
