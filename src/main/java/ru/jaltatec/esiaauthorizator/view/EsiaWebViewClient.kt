/*
 * Keeps link navigation inside the WebView, shows loading progress on an optional EsiaView and
 * passes SSL and load errors to it. When a page finishes loading, it reads the page HTML through
 * JavaScript and looks for an escaped taskId JSON fragment. If one is found, it parses it into a
 * TaskId and asks the view to start checking the task state. When view is null, every view call is
 * skipped.
 */
package ru.jaltatec.esiaauthorizator.view

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.Gson
import ru.jaltatec.esiaauthorizator.data.TaskId

class EsiaWebViewClient(val view: EsiaView?): WebViewClient() {

    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        return false
    }

    override fun shouldOverrideUrlLoading(webView: WebView, request: WebResourceRequest): Boolean {
        // Loads the requested URL in this same WebView and returns true, so the default handling
        // of the request is not used.
        webView.loadUrl(request.url.toString())
        return true
    }

    override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(webView, url, favicon)
        view?.displayProgress(true)
    }

    override fun onPageFinished(webView: WebView, url: String) {
        super.onPageFinished(webView, url)

        // The JavaScript result is delivered later through a callback, so the taskId lookup can
        // finish after the progress indicator below has already been hidden.
        extractTaskId(webView)

        view?.displayProgress(false)
    }

    override fun onReceivedSslError(webView: WebView?, handler: SslErrorHandler?, error: SslError?) {
        view?.handleSSLError(handler, error)
    }

    override fun onReceivedError(webView: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(webView, request, error)
        try {
            view?.displayProgress(false)
        } catch (e: Exception) {
            view?.showError(e)
        }
    }

    // Reads the page HTML and looks for an escaped {"taskId":"..."} JSON fragment in it
    private fun extractTaskId(webView: WebView) {
        webView.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();"
        ) { html ->
            val pattern = "\\{\\\\\\\"taskId\\\\\":\\\\\".+?\\\\\"\\}"
            val regex = Regex(pattern)
            if (regex.containsMatchIn(html)) {
                // Removing the backslashes turns the matched text back into plain JSON that Gson
                // can parse.
                val taskId = Gson().fromJson(regex.find(html)?.value?.replace("\\", ""), TaskId::class.java)

                if (taskId != null) {
                    view?.displayForeground(true)
                }

                // Runs whenever the regex matched, even if Gson returned null.
                view?.runCheckTaskState(taskId)
            }
        }
    }
}
