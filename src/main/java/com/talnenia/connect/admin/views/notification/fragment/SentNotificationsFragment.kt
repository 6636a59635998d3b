/*
 * Shows the list of notifications already sent. When the view is created it wires the create
 * button and the refresh spinner, subscribes to the sent list, loading flag and error on the
 * activity-shared view model, then asks that view model to fetch. Results come back only through
 * those observers. Each list emission goes to setupRV, which switches between the empty
 * placeholder and the recycler and rebuilds the adapter and scroll listener each time.
 */
package com.talnenia.connect.admin.views.notification.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chirm.connect.R
import com.connect.talnenia.R.id.fabCreateNotification
import com.connect.talnenia.R.id.llNoNotifications
import com.connect.talnenia.R.id.rvNotifications
import com.connect.talnenia.R.id.srlSent
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.talnenia.connect.admin.model.notification.RespSentNotifications
import com.talnenia.connect.admin.views.notification.activity.CreateNotificationActivity
import com.talnenia.connect.admin.views.notification.adapter.SentNotificationAdapter
import com.talnenia.connect.admin.views.notification.viewmodel.NotificationsListViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel

class SentNotificationsFragment : Fragment() {

    /**
     * sharedViewModel scopes the instance to the host activity, so this fragment and the template
     * fragment work on the same NotificationsListViewModel.
     */
    private val notificationViewModel : NotificationsListViewModel by sharedViewModel()
    private val utils : Utils by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sent_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUI()
        setupObservers()

        notificationViewModel.fetchSentNotifications()
    }

    private fun setupUI()
    {
        // Opens the editor with mode "mode_create" and no other extras.
        requireView().findViewById<ExtendedFloatingActionButton>(fabCreateNotification).setOnClickListener{
            val intent = Intent(requireContext(), CreateNotificationActivity::class.java)
            intent.putExtra("mode", "mode_create")

            startActivity(intent)
        }

        // Disables the pull gesture, so the spinner only shows what sentListLoader reports.
        requireView().findViewById<SwipeRefreshLayout>(srlSent).setEnabled(false)
        requireView().findViewById<SwipeRefreshLayout>(srlSent).setColorSchemeColors(resources.getColor(R.color.mainblue))
    }

    private fun setupObservers()
    {
        // Observers are tied to viewLifecycleOwner, so they are removed with the view and added
        // once again when onViewCreated runs for a new view, rather than piling up.
        notificationViewModel.sentList.observe(viewLifecycleOwner,
            Observer {
                setupRV(it)
            })

        notificationViewModel.sentListLoader.observe(viewLifecycleOwner,
            Observer {
                requireView().findViewById<SwipeRefreshLayout>(srlSent).isRefreshing = it
            })

        notificationViewModel.sentListError.observe(viewLifecycleOwner,
            Observer {
                utils.showError(it)
            })
    }

    private fun setupRV(list: List<RespSentNotifications>?)
    {
        // A null emission and an empty list both show the placeholder and hide the recycler.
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
                // A new adapter is built for every emission and replaces the previous one.
                adapter = SentNotificationAdapter(list, requireContext())
            }

            // Shrink the create button while scrolling down, extend it again when scrolling up
            requireView().findViewById<RecyclerView>(rvNotifications).clearOnScrollListeners()
            // Earlier listeners were cleared just before this, so only one listener stays attached
            // even after several list emissions.
            requireView().findViewById<RecyclerView>(rvNotifications).addOnScrollListener(object :RecyclerView.OnScrollListener(){
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // dy is the vertical scroll delta: for example, dy = 12 while extended shrinks
                    // the button, dy = -5 while shrunk extends it, and dy = 0 changes nothing; the
                    // isExtended checks call shrink or extend only when the state would change.
                    if (dy > 0 && requireView().findViewById<ExtendedFloatingActionButton>(fabCreateNotification).isExtended)
                    {
                        requireView().findViewById<ExtendedFloatingActionButton>(fabCreateNotification).shrink()
                    }
                    else if (dy < 0 && !requireView().findViewById<ExtendedFloatingActionButton>(fabCreateNotification).isExtended)
                    {
                        requireView().findViewById<ExtendedFloatingActionButton>(fabCreateNotification).extend()
                    }
                }
            })

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs when the fragment itself is destroyed, not just its view. Because the view model is
        // shared with the activity, this call acts on the instance that the other fragment also
        // uses.
        notificationViewModel.disposeElements()
    }
}
