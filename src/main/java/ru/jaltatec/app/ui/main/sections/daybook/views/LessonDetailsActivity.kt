/*
 * Hosts the lesson screen. It reads the person, group and lesson ids from the Intent built by
 * open, creates the presenter with them and an upload manager, and shows the presenter's rows. It
 * carries out what the presenter asks on the Android side: toasts, the swipe-refresh spinner as
 * progress, opening links in another app, and the file picker, whose result goes back to the
 * presenter for upload. The presenter lives as long as the activity and is destroyed in onDestroy.
 */
package ru.jaltatec.app.ui.main.sections.daybook.views

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import javax.inject.Inject
import ru.jaltatec.app.R
import ru.jaltatec.app.core.RemoteUploadRepository
import ru.jaltatec.app.core.activities.NetworkActivity
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.core.views.UploadManager
import ru.jaltatec.app.databinding.ActivityLessonDetailsBinding
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.daybook.presenters.LessonDetailsPresenter
import ru.jaltatec.app.ui.main.sections.daybook.repositories.DayBookRepository

/**
 * A lesson of a person's class: its header, homework (copy, tick done), the teacher's files, the pupil's attachments
 * (open, delete, add), the works that count for the marks and, for unpaid users, what the subscription adds.
 */
class LessonDetailsActivity : NetworkActivity(), LessonDetailsView {
    companion object {
        const val EXTRA_PERSON_ID = "personId"
        const val EXTRA_GROUP_ID = "groupId"
        const val EXTRA_LESSON_ID = "lessonId"
        /**
         * Tells this screen's file-pick result apart from other results in onActivityResult.
         */
        private const val REQUEST_PICK_FILE = 7301

        /**
         * These extras keys are the ones read back in onCreate.
         */
        fun open(context: Context, personId: Long, groupId: Long, lessonId: Long) {
            context.startActivity(Intent(context, LessonDetailsActivity::class.java)
                .putExtra(EXTRA_PERSON_ID, personId)
                .putExtra(EXTRA_GROUP_ID, groupId)
                .putExtra(EXTRA_LESSON_ID, lessonId))
        }
    }

    @Inject
    lateinit var remoteRepository: DayBookRepository
    lateinit var presenter: LessonDetailsPresenter
        private set
    private lateinit var binding: ActivityLessonDetailsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first, so remoteRepository is set before the presenter is built below.
        DnevnikApp.dnevnikAppComponent.inject(this)
        super.onCreate(savedInstanceState)
        binding = ActivityLessonDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.lesson_details_title)
        binding.toolbar.setNavigationOnClickListener { finish() }
        // A missing extra is read as 0 and passed to the presenter as it is.
        presenter = LessonDetailsPresenter(
            this, remoteRepository, UploadManager(applicationContext, RemoteUploadRepository()),
            intent.getLongExtra(EXTRA_PERSON_ID, 0), intent.getLongExtra(EXTRA_GROUP_ID, 0), intent.getLongExtra(EXTRA_LESSON_ID, 0)
        )
        binding.lessonDetailsRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.lessonDetailsRecyclerView.adapter = presenter.adapter
        // Pulling to refresh reloads the lesson. The spinner it starts is stopped by
        // displayProgress(false) when the load ends.
        binding.swipeRefresh.setOnRefreshListener {
            Log.logViewAction(this, binding.swipeRefresh)
            presenter.load()
        }
        presenter.load()
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun getContext(): Context = this

    /**
     * Naming NetworkActivity's finish settles which supertype's finish this class uses.
     */
    override fun finish() = super<NetworkActivity>.finish()

    /**
     * The presenter changes its list in place, so the whole list is redrawn.
     */
    override fun showItems() {
        binding.lessonDetailsRecyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * The swipe-refresh spinner also serves as the screen's progress indicator.
     */
    override fun displayProgress(show: Boolean) {
        binding.swipeRefresh.isRefreshing = show
    }

    override fun showError(error: Throwable) {
        // When the error has no message, the upload error text is shown instead.
        Toast.makeText(this, error.localizedMessage ?: getString(R.string.lesson_details_upload_error), Toast.LENGTH_LONG).show()
    }

    override fun showMessage(message: Int) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * If no app can open the link, the exception is only logged and the user sees nothing.
     */
    override fun openLink(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    @Suppress("DEPRECATION")
    override fun pickFile() {
        // Any openable file type is accepted.
        startActivityForResult(
            Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_PICK_FILE
        )
    }

    @Deprecated("The file picker answers here")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks, other request codes and results without a uri are ignored.
        val uri = data?.data
        if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK && uri != null) presenter.uploadAttachment(uri)
    }
}
