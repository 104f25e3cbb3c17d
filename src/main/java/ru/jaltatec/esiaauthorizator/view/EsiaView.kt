/*
 * The callbacks through which the ESIA page's web client drives its screen: SSL problems, errors,
 * progress and foreground state, and starting the task-state check.
 */
package ru.jaltatec.esiaauthorizator.view

import android.content.Context
import android.net.http.SslError
import android.webkit.SslErrorHandler
import ru.jaltatec.esiaauthorizator.data.TaskId

/** The ESIA sign-in page as EsiaWebViewClient reports to it. */
interface EsiaView {
    fun handleSSLError(handler: SslErrorHandler?, error: SslError?)
    fun showError(throwable: Throwable)
    fun displayProgress(status: Boolean)
    fun displayForeground(visibility: Boolean)
    fun getContext(): Context?
    fun runCheckTaskState(task: TaskId?)
}
