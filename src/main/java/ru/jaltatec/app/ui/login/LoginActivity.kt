/*
 * Runs a login screen that hands the entered credentials to a LoginPresenter built over a
 * RemoteLoginRepository, and acts as that presenter's LoginView. It sets up the login field,
 * buttons and loader on start, and its overridden view methods switch loading state, show errors
 * and fill in the login and password. Errors go into a single dialog whose text depends on whether
 * the failure is an HTTP error, an I/O error or something else. The result of the ESIA sign-in
 * activity comes back through onActivityResult and goes to the presenter.
 */
package ru.jaltatec.app.ui.login

import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import java.io.IOException
import kotlinx.android.synthetic.main.activity_login.*
import ru.jaltatec.app.BuildConfig
import ru.jaltatec.app.R
import ru.jaltatec.app.core.activities.CoreActivity
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.esiaauthorizator.setVisibility
import ru.jaltatec.esiaauthorizator.view.EsiaAuthorizationActivity

class LoginActivity : CoreActivity(), LoginView, View.OnClickListener {
    private var errorDialog: AlertDialog? = null
    private lateinit var loginPresenter: LoginPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The presenter has to exist before setupLayout runs, because setupLayout takes the
        // suggestion adapter from it and asks it to load user info.
        loginPresenter = LoginPresenter(this, RemoteLoginRepository())
        loginPresenter.handleIntent(intent)
        setupLayout()
    }

    private fun setupLayout() {
        login.setAdapter(loginPresenter.getLoginAdapter(context))
        login.onItemClickListener = object: AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The picked suggestion's text is passed as the account name whose password the
                // presenter should fill in.
                loginPresenter.fillPassword(this@LoginActivity, login.adapter.getItem(position).toString())
            }
        }
        login.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An emptied field returns early and leaves the password alone. Any non-empty edit
                // turns the visibility toggle back on and wipes the password, so a password filled
                // for one account is not left under another name.
                if (s.isNullOrEmpty()) {
                    return
                }
                togglePasswordVisibilitySwitcher(true)
                password.setText("")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        login_button.setOnClickListener(this)
        // ESIA sign-in is switched off in this build
        if (BuildConfig.ESIA_AUTHORISATION == "true") {
            esiaAuthorizationButton.setVisibility(true)
            esiaAuthorizationButton.setOnClickListener(this)
        }
        // The loader starts hidden. It only appears once showLoading runs.
        loader.setVisibility(false)
        loginPresenter.loadUserInfo(context)
    }

    override fun loginSuccess() {
    }

    /**
     * With a null account the field gets null text and no password lookup is made.
     */
    override fun fillUserData(account: Account?) {
        login.setText(account?.name)
        account?.name?.let { loginPresenter.fillPassword(this, it) }
    }

    override fun fillPassword(password: String) {
        findViewById<TextInputEditText>(R.id.password).setText(password)
    }

    override fun togglePasswordVisibilitySwitcher(isActive: Boolean) {
        passwordTextInputLayout.isPasswordVisibilityToggleEnabled = isActive
    }

    override fun onClick(view: View) {
        when (view.id) {
            kz.kundelik.mobile.R.id.esiaAuthorizationButton -> startEsiaAuthorization()
            kz.kundelik.mobile.R.id.login_button -> triggerLogin()
        }
        // Every click is logged, including clicks on views that match neither branch above.
        Log.logViewAction(javaClass, view)
    }

    override val context: Context
        get() = this

    override fun triggerLogin() {
        val email = login.text.toString()
        val enteredPassword = password.text.toString()
        // The activity passes itself as the last argument.
        loginPresenter.login(email, enteredPassword, this)
    }

    override fun showLoading() {
        // Clearing the text and disabling the button stops a second login from starting while the
        // loader spins. hideLoading undoes all four steps.
        login_button.text = ""
        login_button.isEnabled = false
        loader.visibility = View.VISIBLE
        loader.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate))
    }

    override fun hideLoading() {
        login_button.setText(R.string.login_login)
        login_button.isEnabled = true
        // Dropping the animation stops the rotation started in showLoading before the loader is
        // hidden.
        loader.animation = null
        loader.visibility = View.GONE
    }

    override fun showEmptyPasswordError() {
        ViewAnimator
                .animate(password)
                .bounce()
                .duration(700)
                .start()
        // Empty-field errors reuse the error dialog, with the message carried in a plain
        // Throwable.
        showError(Throwable(getString(R.string.fill_password)))
    }

    override fun showEmptyUsernameError() {
        ViewAnimator
                .animate(login)
                .bounce()
                .duration(700)
                .start()
        showError(Throwable(getString(R.string.fill_login)))
    }

    override fun showError(error: Throwable) {
        // No dialog is shown once the activity is finishing, since its window is going away.
        if (!isFinishing) {
            showErrorDialog(error)
        }
    }

    private fun showErrorDialog(error: Throwable) {
        // A new dialog replaces the one shown, so only the latest is kept for hideError.
        errorDialog?.dismiss()
        errorDialog = MaterialAlertDialogBuilder(this)
                .setTitle(R.string.login_error_title)
                .setMessage(getErrorMessage(error))
                .setPositiveButton(R.string.login_error_try_more, null)
                .show()
    }

    private fun getErrorMessage(error: Throwable): String {
        // For example, a failed connection with no HTTP response is an IOException and gets the
        // fixed connection message. Any other error shows its localized message, or an empty
        // string if it has none.
        return when (error) {
            is HttpException -> getHttpExceptionMessage(error)
            is IOException -> getString(R.string.network_error_check_connection)
            else -> error.localizedMessage ?: ""
        }
    }

    private fun getHttpExceptionMessage(error: HttpException): String {
        try {
            // A missing or unparsable body lands in the catch below, and the message becomes the
            // exception's own.
            val errorBody = Gson().fromJson(error.response().errorBody()?.string(), BaseResponse::class.java)
            // The server's description is used only when the parsed body reports an error.
            // Otherwise the exception's own message is shown.
            return if (errorBody.hasError())
                errorBody.description.toString()
            else
                error.localizedMessage ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return error.localizedMessage ?: ""
    }

    /**
     * This closes the current dialog and clears the error marks on both fields.
     */
    override fun hideError() {
        errorDialog?.dismiss()
        login.error = null
        password.error = null
    }

    private fun clearEmail() {
        login.setText("")
        password.setText("")
    }

    override fun onDestroy() {
        // The open dialog is dismissed before the activity is destroyed, so it does not outlive
        // the activity's window.
        errorDialog?.dismiss()
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The presenter is told to finish after the default back handling has run.
        loginPresenter.finish()
    }

    private fun startEsiaAuthorization() {
        EsiaAuthorizationActivity.open(this, getString(R.string.app_name))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the ESIA request code is handled. Results for any other code are ignored here.
        when (requestCode) {
            EsiaAuthorizationActivity.REQUEST_CODE -> {
                loginPresenter.handleEsiaAuthorizationResult(resultCode, data)
            }
        }
    }
}
