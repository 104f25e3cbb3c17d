/*
 * Dialog that lists linked users and hands the tapped user to the host activity, together with the
 * task id, task status and region taken from its arguments. onAttach takes the host as the
 * listener and picks up the remote logger. onCreateDialog builds the view and reads the arguments,
 * and baseItemClick forwards the choice.
 */
package ru.jaltatec.esiaauthorizator.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.RecyclerView

import ru.jaltatec.esiaauthorizator.R
import ru.jaltatec.esiaauthorizator.data.BaseItem
import ru.jaltatec.esiaauthorizator.data.EsiaRegion
import ru.jaltatec.esiaauthorizator.data.TaskId
import ru.jaltatec.esiaauthorizator.data.TaskStatus
import ru.jaltatec.esiaauthorizator.data.User
import ru.jaltatec.esiaauthorizator.view.adapter.BaseItemAdapter
import ru.jaltatec.esiaauthorizator.view.adapter.BaseItemClickListener

class LinkedUsersDialogFragment : AppCompatDialogFragment(), BaseItemClickListener {
    private var user: User? = null
    private var taskId: TaskId? = null
    private var taskStatus: TaskStatus? = null
    private var esiaRegion: EsiaRegion? = null
    var listener: EsiaRegionFragmentsInteractor? = null
    private lateinit var remoteLogger: RemoteLogger

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement EsiaRegionFragmentsInteractor, or this cast throws
        // ClassCastException. remoteLogger is set only when the host is EsiaAuthorizationActivity
        // with a non-null logger; onCreateDialog reads it, so any other host makes that read throw
        // for an uninitialized lateinit property.
        listener = context as EsiaRegionFragmentsInteractor
        if (activity is EsiaAuthorizationActivity) {
            (activity as EsiaAuthorizationActivity).remoteLogger?.let{
                remoteLogger = it
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        context?.let { remoteLogger.logScreen(javaClass, it)  }

        val builder = AlertDialog.Builder(activity!!)
        val inflater = activity!!.layoutInflater
        val dialogView = inflater.inflate(R.layout.fragment_linked_users_dialog, null)
        val linkedUsersRecyclerView =
            dialogView.findViewById<RecyclerView>(R.id.linkedUsersRecyclerView)
        builder.setView(dialogView)

        linkedUsersRecyclerView.adapter = adapter

        // The other three values are read only when the User key is present. Each cast throws if
        // its key is missing or holds another type.
        if (arguments != null && arguments!!.containsKey("User")) {
            user = arguments!!["User"] as User
            taskId = arguments!!.getSerializable("taskId") as TaskId
            taskStatus = arguments!!.getSerializable("TaskStatus") as TaskStatus
            esiaRegion = arguments!!.getSerializable("EsiaRegion") as EsiaRegion

            val userName = dialogView.findViewById<TextView>(R.id.userName)
            userName.text = user?.getFullName(" ")
        }

        return builder.create()
    }

    /**
     * Starts empty, and the property initializer runs at construction, so the adapter exists
     * before onCreateDialog attaches it to the list.
     */
    var adapter: BaseItemAdapter =
        BaseItemAdapter(ArrayList(), this)

    override fun baseItemClick(item: BaseItem, view: View?) {
        view?.let { remoteLogger.logViewAction(javaClass, it) }
        // Only User items reach the listener, and the last argument is always null here.
        if (item is User) {
            listener?.userSelected(item, taskId, taskStatus, esiaRegion, null)
        }
    }

    companion object {
        const val TAG = "LinkedUsersDialogFragment"
    }
}
