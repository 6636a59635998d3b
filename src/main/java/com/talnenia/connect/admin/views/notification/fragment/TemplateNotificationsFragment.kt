/*
 * Shows saved notification templates and lets the user edit or delete one. It uses the same
 * activity-shared view model as the sent list: observers are attached on view creation and then a
 * fetch is requested. Row taps come back through a DualEventListeners callback with a flag. Edit
 * starts the editor. Delete opens a confirmation dialog, and the answer returns as a
 * DeleteConfirmationEvent over EventBus, matched by request code. The view model then deletes the
 * template, and a successful response triggers a refetch that repaints the list through the
 * templateList observer.
 */
package com.talnenia.connect.admin.views.notification.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chirm.connect.R
import com.connect.talnenia.R.id.llNoNotifications
import com.connect.talnenia.R.id.rvNotifications
import com.connect.talnenia.R.id.srlTemplate
import com.talnenia.connect.admin.model.notification.RespTemplateNotifications
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.views.notification.activity.CreateNotificationActivity
import com.talnenia.connect.admin.views.notification.adapter.TemplateNotificationAdapter
import com.talnenia.connect.admin.views.notification.viewmodel.NotificationsListViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.events.DeleteConfirmationEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel

class TemplateNotificationsFragment : Fragment() {

    private val notificationViewModel : NotificationsListViewModel by sharedViewModel()
    private val utils : Utils by inject()

    /**
     * Tags confirmation events so that onDeleteConfirmationEvent acts only on dialogs opened by
     * this fragment.
     */
    private val DELETE_REQUEST_CODE = 1003

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_template_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUI()
        setupObservers()

        notificationViewModel.fetchTemplateNotifications()
    }

    private fun setupUI()
    {
        // The pull gesture is off, so the spinner follows templateListLoader only.
        requireView().findViewById<SwipeRefreshLayout>(srlTemplate).setEnabled(false)
        requireView().findViewById<SwipeRefreshLayout>(srlTemplate).setColorSchemeColors(resources.getColor(R.color.mainblue))
    }

    private fun setupObservers()
    {
        notificationViewModel.templateList.observe(viewLifecycleOwner,
            Observer {
                setupRV(it)
            })

        notificationViewModel.templateListLoader.observe(viewLifecycleOwner,
            Observer {
                requireView().findViewById<SwipeRefreshLayout>(srlTemplate).isRefreshing = it
            })

        notificationViewModel.templateListError.observe(viewLifecycleOwner,
            Observer {
                utils.showError(it)
            })

        // On success it shows the response message, or an empty string when it is null, and
        // refetches so the removed template drops out of the list.
        notificationViewModel.deleteTemplateNotification.observe(viewLifecycleOwner,
            Observer {
                utils.showMessage(it.message ?: "")
                notificationViewModel.fetchTemplateNotifications()
            })

        notificationViewModel.deleteTemplateNotificationError.observe(viewLifecycleOwner,
            Observer {
                utils.showError(it)
            })

    }

    private fun setupRV(list: List<RespTemplateNotifications>?)
    {
        // Null or empty shows the placeholder; past this check, list is smart-cast to non-null for
        // the callback below.
        if(list.isNullOrEmpty())
        {
            ViewUtils.show(requireView().findViewById<LinearLayout>(llNoNotifications))
            ViewUtils.hide(requireView().findViewById<RecyclerView>(rvNotifications))
        }
        else
        {
            ViewUtils.hide(requireView().findViewById<LinearLayout>(llNoNotifications))
            ViewUtils.show(requireView().findViewById<RecyclerView>(rvNotifications))

            requireView().findViewById<RecyclerView>(rvNotifications).apply {

                // flag 1: edit the template, flag 2: ask to delete it
                val dualEventListeners = object : DualEventListeners
                {
                    // pos indexes the list captured when this adapter was built, not any newer
                    // emission.
                    override fun click(pos: Int, flag: Int) {

                        when(flag)
                        {
                            1 -> {

                                val intent = Intent(requireContext(), CreateNotificationActivity::class.java)
                                intent.putExtra("mode", "mode_template_edit")
                                // The editor gets "mode_template_edit", the template id under
                                // "request_id" and its notification object; a null object passes
                                // through the Parcelable? cast.
                                intent.putExtra("request_id", list[pos]._id)
                                intent.putExtra("notification_object", list[pos].notificationObject as Parcelable?)

                                startActivity(intent)
                            }
                            2 -> {

                                // A null id is sent as an empty string. The dialog lives in
                                // childFragmentManager, and its result comes back as a
                                // DeleteConfirmationEvent carrying DELETE_REQUEST_CODE.
                                DeleteConfirmationFragment.newInstance(list[pos]._id ?: "", DELETE_REQUEST_CODE).show(childFragmentManager, "delete_confirmation")
                            }
                        }
                    }
                }

                // The adapter is rebuilt on each emission and gets the listener so that taps reach
                // the code above.
                adapter = TemplateNotificationAdapter(list, requireContext(), dualEventListeners)
            }
        }
    }

    /**
     * EventBus calls this for each DeleteConfirmationEvent posted while the fragment is
     * registered, on the posting thread by default.
     */
    @Subscribe
    fun onDeleteConfirmationEvent(event: DeleteConfirmationEvent) {
        // Events with any other request code are ignored.
        if (event.requestCode == DELETE_REQUEST_CODE) {
            val id = event.id
            notificationViewModel.deleteNotificationTemplate(id)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts only from onStart to onStop, so events posted while the fragment is
        // stopped are not delivered. Pairing the calls also avoids EventBus rejecting a second
        // registration of the same subscriber.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Like the sent list, this runs on fragment destruction and acts on the view model
        // instance shared through the activity.
        notificationViewModel.disposeElements()
    }
}
