/*
 * Lists scheduled notifications from a NotificationsListViewModel shared with the host activity.
 * It shows either an empty-state layout or a RecyclerView, and lets the user create, edit or
 * delete entries. Create and edit start CreateNotificationActivity with a "mode" extra. Delete
 * opens DeleteConfirmationFragment, and its answer comes back as a DeleteConfirmationEvent on
 * EventBus, which is matched by request code before the view model deletes the entry. A successful
 * delete response triggers a fresh fetch, so the list is loaded again after each removal.
 */
package com.talnenia.connect.admin.views.notification.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.talnenia.connect.admin.model.notification.RespScheduledNotifications
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.views.notification.activity.CreateNotificationActivity
import com.talnenia.connect.admin.views.notification.adapter.ScheduledNotificationAdapter
import com.talnenia.connect.admin.views.notification.viewmodel.NotificationsListViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.events.DeleteConfirmationEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel

class ScheduledNotificationsFragment : Fragment() {

    private val notificationViewModel: NotificationsListViewModel by sharedViewModel()
    private val utils: Utils by inject()
    /**
     * Passed to the confirmation dialog and checked in onDeleteConfirmationEvent. Events carrying
     * any other code are ignored.
     */
    private val DELETE_REQUEST_CODE = 1001

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_scheduled_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUI()
        setupObservers()

        // Runs every time the view is created, after the observers are in place, so the first
        // loader, list and error values are seen.
        notificationViewModel.fetchScheduledNotifications()
    }

    private fun setupUI() {
        requireView().findViewById<ExtendedFloatingActionButton>(ViewIds.fabCreateNotification).setOnClickListener {
            Intent(requireContext(), CreateNotificationActivity::class.java).apply {
                putExtra("mode", "mode_create")
                startActivity(this)
            }
        }
        // Pull-to-refresh is switched off. The layout only serves as a loading spinner, driven by
        // scheduledListLoader.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.srlScheduled).isEnabled = false
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.srlScheduled).setColorSchemeColors(resources.getColor(R.color.mainblue))
    }

    private fun setupObservers() {
        notificationViewModel.scheduledList.observe(viewLifecycleOwner, {
            // A null list counts as empty and shows the no-notifications layout.
            setupRV(it ?: listOf())
        })

        notificationViewModel.scheduledListLoader.observe(viewLifecycleOwner, {
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.srlScheduled).isRefreshing = it
        })

        notificationViewModel.scheduledListError.observe(viewLifecycleOwner, {
            utils.showError(it)
        })

        notificationViewModel.deleteNotificationResponse.observe(viewLifecycleOwner, {
            // A null message shows as an empty string. The refetch that follows removes the
            // deleted entry from the list.
            utils.showMessage(it.message ?: "")
            notificationViewModel.fetchScheduledNotifications()
        })

        notificationViewModel.deleteNotificationError.observe(viewLifecycleOwner, {
            utils.showError(it)
        })
    }

    /**
     * A new adapter is built on every list update. The click listener indexes into this same list,
     * so a pos from the adapter lines up with list[pos].
     */
    private fun setupRV(list: List<RespScheduledNotifications>) {
        if (list.isEmpty()) {
            ViewUtils.show(requireView().findViewById<LinearLayout>(ViewIds.llNoNotifications))
            ViewUtils.hide(requireView().findViewById<RecyclerView>(ViewIds.rvNotifications))
        } else {
            ViewUtils.hide(requireView().findViewById<LinearLayout>(ViewIds.llNoNotifications))
            ViewUtils.show(requireView().findViewById<RecyclerView>(ViewIds.rvNotifications))

            requireView().findViewById<RecyclerView>(ViewIds.rvNotifications).apply {
                // flag 1 opens the notification for editing, flag 2 asks to delete it
                adapter = ScheduledNotificationAdapter(list, requireContext(), object: DualEventListeners {
                    override fun click(pos: Int, flag: Int) {
                        when(flag) {
                            1 -> {
                                Intent(requireContext(), CreateNotificationActivity::class.java).apply {
                                    putExtra("mode", "mode_scheduled_edit")
                                    putExtra("request_id", list[pos].requestId)
                                    putExtra("data_object", list[pos].dataObject)
                                    putExtra("schedule_at", list[pos].scheduleAt)
                                    startActivity(this)
                                }
                            }
                            2 -> {
                                // A missing request id or schedule time is passed as an empty
                                // string. The dialog is a child fragment, and its answer arrives
                                // through onDeleteConfirmationEvent, not a direct callback.
                                DeleteConfirmationFragment.newInstance(list[pos].requestId ?: "", DELETE_REQUEST_CODE, list[pos].scheduleAt ?: "")
                                    .show(childFragmentManager, "delete_confirmation")
                            }
                        }
                    }
                })
                // setupRV runs on every list update, so the old listener is cleared first. This
                // leaves only one scroll listener on the RecyclerView.
                clearOnScrollListeners()
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        val fab = requireView().findViewById<ExtendedFloatingActionButton>(ViewIds.fabCreateNotification)
                        // Scrolling down (dy > 0) shrinks the button and scrolling up extends it.
                        // Checking isExtended first keeps it from animating again on every scroll
                        // frame in the same direction.
                        if (dy > 0 && fab.isExtended) {
                            fab.shrink()
                        }
                        else if (dy < 0 && !fab.isExtended) {
                            fab.extend()
                        }
                    }
                })
            }
        }
    }

    /**
     * Called by EventBus when any DeleteConfirmationEvent is posted while this fragment is
     * registered.
     */
    @Subscribe
    fun onDeleteConfirmationEvent(event: DeleteConfirmationEvent) {
        if(event.requestCode == DELETE_REQUEST_CODE) {
            notificationViewModel.deleteScheduledNotification(event.id, event.stringFlag)
        }
    }

    override fun onStart() {
        super.onStart()
        // The registration spans onStart to onStop, so delete confirmations are handled only while
        // the fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tied to the fragment's destruction rather than its view's, so the view model's elements
        // outlive any view recreation.
        notificationViewModel.disposeElements()
    }
}
