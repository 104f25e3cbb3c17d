/*
 * The login screen's contract with its logic: it supplies a Context, fills the account and
 * password fields, toggles password visibility, shows loading, empty-field and other errors, and
 * ends with an activity-style result.
 */
package ru.jaltatec.app.ui.login

import android.accounts.Account
import android.content.Context
import android.content.Intent

interface LoginView {
    val context: Context
    fun loginSuccess()
    fun fillUserData(account: Account?)
    fun fillPassword(password: String)
    fun togglePasswordVisibilitySwitcher(isActive: Boolean)
    fun triggerLogin()
    fun showLoading()
    fun hideLoading()
    fun showEmptyPasswordError()
    fun showEmptyUsernameError()
    fun showError(error: Throwable)
    fun hideError()
    fun setResult(resultCode: Int)
    fun setResult(resultCode: Int, data: Intent?)
    fun finish()
}
