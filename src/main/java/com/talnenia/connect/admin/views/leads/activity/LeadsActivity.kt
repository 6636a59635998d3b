/*
 * Shows an organization's leads in a list and lets the user search them by name, filter them by
 * type, send a message to the listed leads, and add leads one at a time or in bulk from phone
 * contacts. Each fetch, filter or add goes to LeadsViewModel with the organization id read from
 * Prefs, and the LiveData observers set up in onCreate refill filteredLeads and rebuild the
 * RecyclerView through setupRV. Dialog fragments call back into the activity through the static
 * leadsActivityInterface, which setupUI installs and onDestroy swaps for a no-op. A bulk add runs
 * in this order: permission check, contact picker, number cleanup in onActivityResult into
 * selectedContacts, AddMultipleLeadsFragment, then addManyLeads.
 */
package com.talnenia.connect.admin.views.leads.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.pixplicity.easyprefs.library.Prefs
import com.wafflecopter.multicontactpicker.ContactResult
import com.wafflecopter.multicontactpicker.LimitColumn
import com.wafflecopter.multicontactpicker.MultiContactPicker
import com.talnenia.connect.admin.model.leads.ReqAddMultipleLeads
import com.talnenia.connect.admin.model.leads.ReqAddMultipleLeads.LeadArray
import com.talnenia.connect.admin.model.leads.RespFetchLeads
import com.talnenia.connect.admin.views.leads.adapter.LeadsAdapter
import com.talnenia.connect.admin.views.leads.fragment.AddLeadContainerFragment
import com.talnenia.connect.admin.views.leads.fragment.AddMultipleLeadsFragment
import com.talnenia.connect.admin.views.leads.fragment.LeadFilterFragment
import com.talnenia.connect.admin.views.leads.fragment.SendMessageFragment
import com.talnenia.connect.admin.views.leads.viewmodel.LeadsViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import org.koin.android.ext.android.inject
import java.util.Locale

class LeadsActivity : AppCompatActivity() {
    private val leadsViewModel by inject<LeadsViewModel>()
    private val utils by inject<Utils>()

    companion object {
        // Static hook that the dialog fragments use to reach whichever activity last ran setupUI;
        // being lateinit, reading it before any setupUI has run throws
        // UninitializedPropertyAccessException.
        lateinit var leadsActivityInterface: LeadsActivityInterface
    }

    /**
     * Separate codes let onActivityResult and onRequestPermissionsResult tell the picker result
     * apart from the permission result.
     */
    private val CONTACT_PICK_CODE = 1001
    private val REQUEST_CONTACT_PERMISSION = 1002
    /**
     * Numbers and names from the latest contact pick, still without a lead type; addMultipleLeads
     * adds the type when sending.
     */
    private var selectedContacts = ArrayList<LeadArray>()
    /**
     * Starts with all three lead types; it is handed to LeadFilterFragment, rewritten by
     * filterList and re-queried on every onResume.
     */
    private val selectedFilters = arrayListOf("ClaimedLead", "PotentialLead", "LostLead")
    /**
     * Latest list from the view model; search and the message button work from this, not from what
     * the search box currently shows.
     */
    private val filteredLeads = ArrayList<RespFetchLeads>()
    private var searchList = ArrayList<RespFetchLeads>()
    /**
     * Remembers the object this instance put into the static hook, so onDestroy can tell whether a
     * newer instance has since replaced it.
     */
    private var leadsHook: LeadsActivityInterface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leads)
        setupUI()
        // onResume follows right after and asks again with selectedFilters, so a first start sends
        // two requests and whichever response arrives last fills the list.
        fetchLeads()
        leadsViewModel.getLeadsError().observe(this, Observer {
            // On a load error the list is emptied, so setupRV shows the no-items view instead of
            // stale rows.
            filteredLeads.clear()
            setupRV(filteredLeads)
        })
        leadsViewModel.getLeadsLoader().observe(this, Observer {
            if (it)
                ViewUtils.show(findViewById<ProgressBar>(ViewIds.pb))
            else
                ViewUtils.hide(findViewById<ProgressBar>(ViewIds.pb))
        })
        leadsViewModel.getLeadsResponse().observe(this, Observer {
            filteredLeads.clear()
            filteredLeads.addAll(it)
            // The new list is shown as it is, so any text left in the search box is not applied
            // again until it next changes.
            setupRV(it)
        })
        leadsViewModel.filteredLeadsResponse().observe(this, Observer {
            filteredLeads.clear()
            filteredLeads.addAll(it)
            setupRV(it)
        })
        leadsViewModel.addLeadResponse().observe(this, Observer {
            utils.showMessage("Lead added")
            // After an add, the plain fetch loads every lead and does not apply selectedFilters.
            fetchLeads()
        })
        leadsViewModel.addMultipleLeadsResponse().observe(this, Observer {
            utils.showMessage("Leads added")
            fetchLeads()
        })
        leadsViewModel.getAddLeadError().observe(this, Observer {
            utils.showError(it)
        })

    }

    private fun setupUI() {
        findViewById<ImageView>(ViewIds.button_back_toolbar).setOnClickListener {
            super.onBackPressed()
        }
        setupSearch()
        findViewById<ImageView>(ViewIds.btnMessage).setOnClickListener {
            // Recipients come from filteredLeads, not from the search result; a lead without a
            // contact adds an empty string, so the list has one entry per lead.
            val contacts = ArrayList<String>()
            fun addContacts(elements: List<RespFetchLeads>) {
                for (lead in elements) {
                    contacts.add(lead.contact ?: "")
                }
            }
            addContacts(filteredLeads)
            SendMessageFragment(
                contacts
            ).show(supportFragmentManager, "SendMessageFragment")
        }
        findViewById<MaterialCardView>(ViewIds.mcvAddLead).setOnClickListener {
            val addLeadContainerFragment = AddLeadContainerFragment()
            addLeadContainerFragment.show(supportFragmentManager, "AddLeadContainerFragment")
        }
        findViewById<MaterialButton>(ViewIds.btnFilter).setOnClickListener {
            // filterList later clears and refills this same selectedFilters list.
            val leadFilterFragment = LeadFilterFragment(selectedFilters)
            leadFilterFragment.show(supportFragmentManager, "LeadFilterFragment")
        }
        // Each setupUI call replaces the static hook with an object that forwards to this
        // instance.
        leadsActivityInterface = object : LeadsActivityInterface {
            override fun addSingleLead(name: String, contact: String, leadType: String) {
                addLead(name, contact, leadType)
            }

            override fun addManyLeads(leadType: String) {
                addMultipleLeads(leadType)
            }

            override fun filterList(filters: List<String>) {
                // Filters are stored before fetching so onResume repeats the same query.
                selectedFilters.clear()
                selectedFilters.addAll(filters)
                fetchFilteredList(filters)
            }

            override fun openContactPicker() {
                pickContact()
            }

        }
        leadsHook = leadsActivityInterface
    }


    /**
     * Builds a new adapter and layout manager on every call; an empty list hides the RecyclerView
     * and shows llNoItemError instead.
     */
    private fun setupRV(list: List<RespFetchLeads>) {
        if (list.isEmpty()) {
            ViewUtils.show(findViewById<LinearLayout>(ViewIds.llNoItemError))
            ViewUtils.hide(findViewById<RecyclerView>(ViewIds.rvLeads))
        } else {
            ViewUtils.hide(findViewById<LinearLayout>(ViewIds.llNoItemError))
            val adapter = LeadsAdapter(this, list)
            findViewById<RecyclerView>(ViewIds.rvLeads).layoutManager = (LinearLayoutManager(this))
            findViewById<RecyclerView>(ViewIds.rvLeads).adapter = adapter
            ViewUtils.show(findViewById<RecyclerView>(ViewIds.rvLeads))
        }
    }


    private fun setupSearch() {
        findViewById<TextInputEditText>(ViewIds.etSearchBatch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // A new list on each keystroke, so matches never pile up. Matching is a
                // case-insensitive substring test with Locale.ROOT: typing "AM" keeps "Sample
                // lead".
                searchList = ArrayList()
                if (text != "") {
                    filteredLeads.forEach {
                        if ((it.name!!).lowercase(Locale.ROOT).contains(text.toString().lowercase(Locale.ROOT))) {
                            searchList.add(it)
                        }
                    }
                    setupRV(searchList)
                } else {
                    // With no text, the whole fetched list is shown and searchList refers to that
                    // same list object.
                    searchList = filteredLeads
                    setupRV(searchList)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

    }


    private fun pickContact() {
        // The picker opens only if READ_CONTACTS is already granted; otherwise the permission flow
        // starts, and after a grant it calls back here.
        when (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)) {
            PackageManager.PERMISSION_GRANTED ->
                MultiContactPicker.Builder(this) //Activity/fragment context
                    .theme(R.style.MyMultiContactPickerTheme)
                    .showTrack(true)
                    .searchIconColor(resources.getColor(R.color.mainblue))
                    .setChoiceMode(0)
                    .bubbleColor(resources.getColor(R.color.white))
                    .bubbleTextColor(resources.getColor(R.color.mainblue))
                    .setLoadingType(0)
                    .limitToColumn(LimitColumn.PHONE)
                    .showPickerForResult(CONTACT_PICK_CODE)
            else -> requestContactPermission()
        }


    }

    private fun requestContactPermission() {
        // When a rationale is due, the dialog cannot be dismissed; only its OK button asks for the
        // permission again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            AlertDialog.Builder(this)
                .setMessage("Please provide permission to read contacts")
                .setPositiveButton("OK") { dialog, which ->
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), REQUEST_CONTACT_PERMISSION)
                }
                .setCancelable(false)
                .show()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), REQUEST_CONTACT_PERMISSION);
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CONTACT_PERMISSION -> {
                // A grant reopens the picker right away, so the user does not have to tap again.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    pickContact()
                else
                    utils.showError("Please provide permission to proceed")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CONTACT_PICK_CODE && resultCode == Activity.RESULT_OK) {
            var list: List<ContactResult> = MultiContactPicker.obtainResult(data)
            val contactMap = HashMap<String, String>()
            list.forEach {

                // Only the first phone number of each contact is used.
                var contact = it.phoneNumbers[0].number
                // Worked example: "+91 98765-43210" loses its first three characters to give "
                // 98765-43210", then the separator step leaves "9876543210". "09876543210" has 11
                // characters and starts with 0, so it becomes "9876543210".
                if (contact.take(3) == "+91")
                    contact = contact.substring(3)
                else if (contact.startsWith("0") && contact.length == 11)
                    contact = contact.substring(1)
                if (contact.contains("[- .()]".toRegex()))
                    contact = contact.replace("[- .()]".toRegex(), "")
                // Only results of exactly ten characters are kept; any other contact is left out
                // without a message.
                if (contact.length == 10) {
                    // Keyed by number, so two picked contacts with the same name are both kept.
                    contactMap[contact] = it.displayName
                }

            }
            // If no picked contact gave a usable number, the error is shown and the earlier
            // selection stays as it was.
            if (contactMap.isEmpty())
                utils.showError("No contact selected")
            else {
                // A new pick replaces the previous selection rather than adding to it.
                selectedContacts.clear()
                contactMap.forEach {
                    selectedContacts.add(LeadArray(contact = it.key, name = it.value))
                }
                val addMultipleLeadsFragment =
                    AddMultipleLeadsFragment(contactMap.size)
                addMultipleLeadsFragment.show(supportFragmentManager, "AddMultipleLeadsFragment")
            }

        }
    }


    private fun fetchLeads() {
        // Falls back to an empty id when none has been stored.
        val organizationId =
            Prefs.getString("my_organization", "")
        leadsViewModel.fetchLeads(organizationId)
    }

    private fun fetchFilteredList(filters: List<String>) {
        // An empty filter list means no filtering, so every lead is fetched.
        if (filters.isEmpty()) {
            fetchLeads()
        } else {
            val organizationId =
                Prefs.getString("my_organization", "")
            leadsViewModel.getFilteredLeads(organizationId, filters)
        }
    }

    private fun addLead(name: String, contact: String, leadType: String) {
        val organizationId =
            Prefs.getString("my_organization", "")
        leadsViewModel.addNewLead(name, contact, leadType, organizationId)
    }

    private fun addMultipleLeads(leadType: String) {
        if (selectedContacts.isEmpty()) {
            utils.showError("No contact selected")
        } else {
            // Every contact gets the same leadType. selectedContacts is not cleared here, so a
            // second call sends the same contacts again.
            val list = ArrayList<LeadArray>()
            selectedContacts.forEach {
                list.add(LeadArray(contact = it.contact, leadType = leadType, name = it.name))
            }
            val organizationId =
                Prefs.getString("my_organization", "")
            leadsViewModel.addMultipleLeads(ReqAddMultipleLeads(list, organizationId))
        }
    }

    /**
     * Callbacks that the dialog fragments call through the static hook.
     */
    interface LeadsActivityInterface {
        fun addSingleLead(name: String, contact: String, leadType: String)
        fun addManyLeads(leadType: String)
        fun filterList(filters: List<String>)
        fun openContactPicker()
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate and after returning from any other screen, so the list is reloaded
        // with the current filters each time.
        fetchFilteredList(selectedFilters)
    }

    override fun onDestroy() {
        super.onDestroy()
        leadsViewModel.disposeElements()
        // The no-op goes in only if the hook still holds this instance's object, so a newer
        // instance that installed its own keeps it. Later calls from fragments then do nothing
        // instead of reaching a destroyed activity.
        if (leadsHook != null && leadsActivityInterface === leadsHook) {
            leadsActivityInterface = object : LeadsActivityInterface {
                override fun addSingleLead(name: String, contact: String, leadType: String) {}
                override fun addManyLeads(leadType: String) {}
                override fun filterList(filters: List<String>) {}
                override fun openContactPicker() {}
            }
        }
        leadsHook = null
    }
}
