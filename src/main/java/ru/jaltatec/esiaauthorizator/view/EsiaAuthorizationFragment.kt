/*
 * Hosts a WebView that opens the ESIA login page for the region passed in the arguments. It then
 * polls the status of an authorization task once a second and, when the task completes, fetches
 * the users linked to it. The result goes to the host activity through EsiaUserInteractor: either
 * a user-selection screen or a final callback with a user or an error. onCreate must run before
 * anything else, because it copies apiProvider and remoteLogger from the activity. The Rx chains
 * share compositeDisposable, and the polling chain also uses the checkerRunning flag.
 */
package ru.jaltatec.esiaauthorizator.view

import android.content.Context
import android.net.http.SslError
import android.os.Bundle
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import ru.jaltatec.esiaauthorizator.data.EsiaRegion
import ru.jaltatec.esiaauthorizator.data.LinkedUsersResponse
import ru.jaltatec.esiaauthorizator.data.TaskId
import ru.jaltatec.esiaauthorizator.data.TaskStatus
import ru.jaltatec.esiaauthorizator.data.User
import ru.jaltatec.esiaauthorizator.data.wrappers.EsiaTaskWrapper
import ru.jaltatec.esiaauthorizator.databinding.FragmentEsiaAuthorizationBinding

class EsiaAuthorizationFragment : Fragment(), EsiaView {

    private var viewBinding: FragmentEsiaAuthorizationBinding? = null
    private val compositeDisposable = CompositeDisposable()

    /**
     * Set when the polling chain is subscribed and cleared in its doFinally, so a second
     * runCheckTaskState call during a poll is ignored.
     */
    private var checkerRunning = false

    var region: EsiaRegion? = null
    var apiProvider: ApiProvider? = null
    var remoteLogger: RemoteLogger? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lifts the thread policy so that disk and network calls made on the main thread are not
        // flagged.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

        val parent = activity

        // Values are copied only if the host is EsiaAuthorizationActivity and its value is
        // non-null. Otherwise the public fields keep whatever was assigned from outside.
        if (parent is EsiaAuthorizationActivity)
            parent.apiProvider?.let {
                apiProvider = it
            }

        if (parent is EsiaAuthorizationActivity)
            parent.remoteLogger?.let {
                remoteLogger = it
            }

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The binding stays nullable, so every later view access goes through safe calls and does
        // nothing once the binding is null.
        viewBinding = FragmentEsiaAuthorizationBinding.inflate(layoutInflater, container, false)
        return viewBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // Runs after initViews, so the client and JavaScript setting are in place before the URL
        // is loaded.
        handleIntent()
    }

    private fun initViews() {
        setHasOptionsMenu(true)

        viewBinding?.webView?.webViewClient = EsiaWebViewClient(this)
        viewBinding?.webView?.settings?.javaScriptEnabled = true

        // Cookies are removed before the page loads, so the login page starts without cookies
        // saved earlier.
        context?.let { clearCookies(it) }

        // Pulling to refresh only logs the action; it does not reload the page.
        viewBinding?.swipeToRefresh?.setOnRefreshListener {
            viewBinding?.swipeToRefresh?.let {
                remoteLogger?.logViewAction(
                    javaClass,
                    it
                )
            }
        }
    }

    private fun handleIntent() {
        arguments?.let { args ->
            if (!args.containsKey("EsiaRegion"))
                return

            region = args.getSerializable("EsiaRegion") as EsiaRegion

            activity?.title = region?.name
            // A null region or URL makes this load an empty string.
            viewBinding?.webView?.loadUrl(region?.esiaUrl ?: "")
        }

    }

    override fun handleSSLError(handler: SslErrorHandler?, error: SslError?) {
        val context = context ?: return
        val builder = AlertDialog.Builder(context)

        // The request is cancelled before the dialog is built, so the page never continues past
        // the certificate error. The dialog only informs the user.
        handler?.cancel()

        // Maps the four known primary error codes to fixed texts. Any other code gets the generic
        // message.
        val message = when (error!!.primaryError) {
                    SslError.SSL_NOTYETVALID -> "The certificate is not yet valid."
                    SslError.SSL_EXPIRED -> "The certificate has expired."
                    SslError.SSL_IDMISMATCH -> "The certificate Hostname mismatch."
                    SslError.SSL_UNTRUSTED -> "The certificate authority is not trusted."
                    else -> "SSL Certificate error."
                }

        builder.setTitle("SSL Certificate Error")
        builder.setMessage(message)
        builder.setNegativeButton("cancel") { dialogInterface, _ -> dialogInterface.dismiss() }

        val dialog = builder.create()
        dialog.show()
    }

    override fun showError(throwable: Throwable) = throwable.printStackTrace()

    override fun displayProgress(status: Boolean) {
        viewBinding?.swipeToRefresh?.isRefreshing = status
    }

    override fun displayForeground(visibility: Boolean) {
        viewBinding?.foregroundContainer?.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * Returns the activity as the context, so it becomes null once the fragment is detached.
     */
    override fun getContext(): Context? = activity

    private fun clearCookies(context: Context) {
        // A null callback means no result is reported. flush then writes the emptied cookie store.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    /**
     * Example trace: a non-terminal status makes takeUntil return false, filter drops it, and
     * repeatWhen calls again one second later. A Completed status is emitted, passes the filter,
     * and ends the chain by going to requestLinkedUsers. A null task or taskId starts nothing.
     */
    override fun runCheckTaskState(task: TaskId?) {
        if (checkerRunning || apiProvider == null) return

        task?.taskId?.let { taskId ->
            compositeDisposable.add(apiProvider!!.getEsiaTaskStatus(taskId)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe { checkerRunning = true }
                    // poll the task state every second until it completes or fails
                    .repeatWhen { completed -> completed.delay(1L, TimeUnit.SECONDS) }
                    .takeUntil { status ->
                        if (status.taskStatus == TaskStatus.TaskState.Undefined.ordinal)
                            // States are compared by ordinal, so the server codes must match the
                            // enum order. Undefined, Error and Expired throw, which sends the
                            // state name to finishAuthorization as the error.
                            throw Exception(TaskStatus.TaskState.Undefined.name)

                        if (status.taskStatus == TaskStatus.TaskState.Completed.ordinal)
                            return@takeUntil true
                        if (status.taskStatus == TaskStatus.TaskState.Error.ordinal)
                            throw Exception(TaskStatus.TaskState.Error.name)
                        if (status.taskStatus == TaskStatus.TaskState.Expired.ordinal)
                            throw Exception(TaskStatus.TaskState.Expired.name)

                        false
                    }
                    .filter { status -> status.taskStatus == TaskStatus.TaskState.Completed.ordinal }
                    .doFinally { checkerRunning = false }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { status -> requestLinkedUsers(task, status) },
                            { error -> finishAuthorization(task, region, error) }
                    ))
        }
    }

    private fun requestLinkedUsers(task: TaskId?, status: TaskStatus?) {
        // This relies on runCheckTaskState having checked apiProvider. A missing taskId or region
        // is sent as "" or 0.
        compositeDisposable.add(apiProvider!!.getLinkedUsers(EsiaTaskWrapper(task?.taskId ?: "", region?.regionId ?: 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { displayProgress(true) }
                .doFinally { displayProgress(false) }
                .subscribe(
                        { usersResponse -> handleLinkedUsers(usersResponse, task, status) },
                        { e -> finishAuthorization(task, region, e) }
                ))
    }

    private fun handleLinkedUsers(usersResponse: LinkedUsersResponse, task: TaskId?, status: TaskStatus?) {
        // A null user list counts as zero users.
        val usersCount = usersResponse.users?.size ?: 0
        // With 3 users the selection screen opens; with 1 that user is passed straight on; with 0
        // the authorization finishes with a null user.
        when {
            (usersCount > 1) -> showSelectUserScreen(
                    usersResponse,
                    task,
                    status
            )
            (usersCount > 0) -> finishAuthorization(task, region, null, status, usersResponse.users?.get(0))
            else -> finishAuthorization(task, region, null, status, null)
        }
    }

    /**
     * Only called with more than one user, so the bundle is always filled here. If the host does
     * not implement EsiaUserInteractor, the safe cast makes this a no-op.
     */
    private fun showSelectUserScreen(usersResponse: LinkedUsersResponse, task: TaskId?, status: TaskStatus?) {
        val bundle = Bundle()
        bundle.apply {
            if (!usersResponse.users.isNullOrEmpty()) {
                putSerializable("User", usersResponse.users?.get(0))
                putSerializable("taskId", task)
                putSerializable("TaskStatus", status)
                putSerializable("EsiaRegion", region)
                putSerializable(LinkedUsersFragment.USERS_EXTRA, LinkedUsersFragment.UsersWrapper(usersResponse.users))
            }
        }

        (activity as? EsiaUserInteractor)?.selectUser(bundle)
    }

    /**
     * The cast is unchecked: the host activity must exist and implement EsiaUserInteractor, or
     * this throws. An error and a user are never passed together.
     */
    private fun finishAuthorization(
            taskId: TaskId?,
            region: EsiaRegion?,
            error: Throwable? = null,
            status: TaskStatus? = null,
            user: User? = null
    ) {
        (activity as EsiaUserInteractor).userSelected(user, taskId, status, region, error)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels any running poll or request. Chains added to the container after this
        // are disposed at once.
        compositeDisposable.dispose()
    }

    companion object {
        const val TAG = "EsiaAuthorizationFragment"
    }

}
