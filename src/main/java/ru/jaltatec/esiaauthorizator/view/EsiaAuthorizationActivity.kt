/*
 * Runs the whole ESIA flow in one activity. onCreate loads the regions once. selectRegion offers
 * them in a dialog, and show swaps the sign-in and linked-user fragments into the content view.
 * userSelected sets the result and finishes. The fragments reach the activity through its two
 * interactor interfaces. The region subscription kept in compositeDisposable is dropped in
 * onDestroy.
 */
package ru.jaltatec.esiaauthorizator.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import ru.jaltatec.app.core.networking.RemoteRepository
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.esiaauthorizator.R
import ru.jaltatec.esiaauthorizator.data.EsiaRegion
import ru.jaltatec.esiaauthorizator.data.TaskId
import ru.jaltatec.esiaauthorizator.data.TaskStatus
import ru.jaltatec.esiaauthorizator.data.User
import ru.jaltatec.esiaauthorizator.data.wrappers.EsiaTaskWrapper

/**
 * Hosts the ESIA sign-in screens and hands the chosen user back to its caller: the user picks a region, signs in on
 * its page, then picks one of the linked users. The result is RESULT_OK with "taskId", "EsiaRegion" and "User" (no
 * user when none is linked), or RESULT_CANCELED with the failure under Throwable's class name.
 */
class EsiaAuthorizationActivity : AppCompatActivity(), EsiaUserInteractor, EsiaRegionFragmentsInteractor {
    /**
     * Backend calls, backed by the app's remote repository API by default. This is a public var,
     * so it can be replaced, but onCreate dereferences it with !! and needs it non-null.
     */
    var apiProvider: ApiProvider? = object : RemoteRepository(), ApiProvider {
        override fun getEsiaRegions() = dnevnikApi.getEsiaRegions()
        override fun getEsiaTaskStatus(taskId: String) = dnevnikApi.getEsiaTaskStatus(taskId)
        override fun getLinkedUsers(task: EsiaTaskWrapper) = dnevnikApi.getLinkedUsers(task)
    }
    /**
     * Analytics forwarded to the app's Log helpers; public and mutable, so it can be swapped.
     */
    var remoteLogger: RemoteLogger? = object : RemoteLogger {
        override fun logViewAction(screen: Class<*>, view: View) = Log.logViewAction(screen, view)
        override fun logScreen(screen: Class<*>, context: Context) = Log.logScreen(screen, context)
    }
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the activity is started without an intent built by getLaunchIntent.
        title = intent.getStringExtra(EXTRA_TITLE)
        // Regions load only on a fresh start. On recreation, the fragment manager restores
        // whichever fragment was shown.
        if (savedInstanceState == null) {
            // The fetch runs on the io scheduler and is delivered on the main thread. A failure
            // ends the activity through userSelected with only the error, giving RESULT_CANCELED.
            compositeDisposable.add(apiProvider!!.getEsiaRegions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ regions -> selectRegion(regions) }, { error -> userSelected(null, null, null, null, error) }))
        }
    }

    /**
     * Dialog rows follow the list order, so tapping row 2 opens the sign-in fragment with
     * regions[2]. Cancelling finishes without setResult, so the caller gets RESULT_CANCELED and no
     * data.
     */
    private fun selectRegion(regions: List<EsiaRegion>) {
        AlertDialog.Builder(this)
            .setTitle(R.string.esia_select_region)
            .setItems(regions.map { it.name }.toTypedArray()) { _, which ->
                show(EsiaAuthorizationFragment(), Bundle().apply { putSerializable("EsiaRegion", regions[which]) })
            }
            .setOnCancelListener { finish() }
            .show()
    }

    /**
     * replace keeps exactly one fragment in the content view. The commit is asynchronous and not
     * added to the back stack.
     */
    private fun show(fragment: Fragment, arguments: Bundle) {
        fragment.arguments = arguments
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }

    override fun selectUser(bundle: Bundle) = show(LinkedUsersFragment(), bundle)

    /**
     * A non-null error wins and the other arguments are ignored. Otherwise the task, region and
     * user, possibly null, go into the result.
     */
    override fun userSelected(user: User?, taskId: TaskId?, status: TaskStatus?, region: EsiaRegion?, error: Throwable?) {
        if (error != null) {
            setResult(Activity.RESULT_CANCELED, Intent().putExtra(Throwable::class.java.name, error))
        } else {
            setResult(Activity.RESULT_OK, Intent().putExtra("taskId", taskId).putExtra("EsiaRegion", region)
                .putExtra("User", user))
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

    companion object {
        /**
         * The caller matches this code in onActivityResult to recognise the ESIA result.
         */
        const val REQUEST_CODE = 3453
        private const val EXTRA_TITLE = "title"

        fun getLaunchIntent(title: String, context: Context): Intent =
            Intent(context, EsiaAuthorizationActivity::class.java).putExtra(EXTRA_TITLE, title)

        fun open(activity: Activity, title: String) {
            activity.startActivityForResult(getLaunchIntent(title, activity), REQUEST_CODE)
        }
    }
}
