/*
 * Shows a list of users and passes the one the user picks to the hosting activity. When attached,
 * it takes the remote logger from an EsiaAuthorizationActivity host, and it logs the screen in
 * onCreate. onViewCreated reads the user, task data, region and wrapped user list from the
 * arguments, shows the user's name and diffs the list into the adapter. Clicking a User hands it,
 * together with the stored task data, to the activity cast to EsiaUserInteractor.
 */
package ru.jaltatec.esiaauthorizator.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import java.io.Serializable
import ru.jaltatec.esiaauthorizator.data.BaseItem
import ru.jaltatec.esiaauthorizator.data.EsiaRegion
import ru.jaltatec.esiaauthorizator.data.TaskId
import ru.jaltatec.esiaauthorizator.data.TaskStatus
import ru.jaltatec.esiaauthorizator.data.User
import ru.jaltatec.esiaauthorizator.databinding.FragmentLinkedUsersDialogBinding
import ru.jaltatec.esiaauthorizator.view.adapter.BaseItemAdapter
import ru.jaltatec.esiaauthorizator.view.adapter.BaseItemClickListener
import ru.jaltatec.esiaauthorizator.view.adapter.BaseItemDiffCallback

class LinkedUsersFragment: Fragment(), BaseItemClickListener {

    companion object {
        const val TAG = "LinkedUsersDialogFragment"
        const val USERS_EXTRA = "users"
    }

    /**
     * Holds the binding only between onCreateView and onDestroyView, so no view references are
     * kept after the view is destroyed.
     */
    private var viewBinding: FragmentLinkedUsersDialogBinding? = null
    /**
     * Starts empty, and this fragment receives its item clicks.
     */
    var adapter: BaseItemAdapter = BaseItemAdapter(ArrayList(), this)
    private var user: User? = null
    private var esiaRegion: EsiaRegion? = null
    private var taskId: TaskId? = null
    private var taskStatus: TaskStatus? = null

    private var remoteLogger: RemoteLogger? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host is another activity or its logger is null, remoteLogger stays null and every
        // logging call is skipped.
        if (activity is EsiaAuthorizationActivity) {
            val logger = (activity as EsiaAuthorizationActivity).remoteLogger
            if (logger != null) {
                remoteLogger = logger
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.let { remoteLogger?.logScreen(javaClass, it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = FragmentLinkedUsersDialogBinding.inflate(inflater, container, false)

        return viewBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewBinding?.linkedUsersRecyclerView?.adapter = adapter

        // The "User" key controls all the reads below, and the other keys must be present with
        // matching types, because casting a missing value to a non-null type throws.
        if (arguments?.containsKey("User") == true) {
            user = arguments?.get("User") as User
            taskId = arguments?.getSerializable("taskId") as TaskId
            taskStatus = arguments?.getSerializable("TaskStatus") as TaskStatus
            esiaRegion = arguments?.getSerializable("EsiaRegion") as EsiaRegion

            viewBinding?.userName?.text = user?.getFullName(" ")

            // A null list inside the wrapper becomes an empty list.
            val users = (arguments?.getSerializable(USERS_EXTRA) as UsersWrapper).users ?: emptyList()
            // The diff is computed from the current items before they are replaced, then
            // dispatched so that only the changes are applied; for example, an empty adapter that
            // receives three users gets three insertions.
            val diffCallback = BaseItemDiffCallback(adapter.items, users)
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            adapter.items = users
            diffResult.dispatchUpdatesTo(adapter)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }

    override fun baseItemClick(item: BaseItem, view: View?) {
        if (view != null) {
            remoteLogger?.logViewAction(javaClass, view)
        }

        // Items that are not User are ignored.
        if (item is User) {
            (activity as EsiaUserInteractor).userSelected(item, taskId, taskStatus, esiaRegion, null)
        }
    }

    /**
     * Wraps the list so it can be stored in the arguments Bundle as a single Serializable.
     */
    class UsersWrapper(val users: List<User>?): Serializable
}
