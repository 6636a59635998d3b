/*
 * Loads, filters, adds and updates the institute's leads, each through one repository call that
 * Requests.run runs with the shared CompositeDisposable. The two list loads drive the single
 * leadsLoader flag: it is set true before the request and set false on success, or on failure
 * through onLeadsError. Results go to separate LiveData, so the full list and a filtered list can
 * be observed apart. Adding one lead or many shares addLeadError, and a failed update reports to
 * leadsError without touching the loader.
 */
package com.talnenia.connect.admin.views.leads.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talnenia.connect.admin.model.leads.ReqAddMultipleLeads;
import com.talnenia.connect.admin.model.leads.ReqUpdateLead;
import com.talnenia.connect.admin.model.leads.RespFetchLeads;
import com.talnenia.connect.admin.model.leads.RespUpdateLead;
import com.talnenia.connect.admin.model.main.RespAdminMessage;
import com.talnenia.connect.admin.repository.AdminLeadsRepository;
import com.talnenia.connect.admin.repository.Requests;
import com.talnenia.connect.utils.Constants;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/** Enquiry leads of the institute. */
public class LeadsViewModel extends ViewModel {
    private final AdminLeadsRepository repository;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Receives only fetchLeads results, while filteredLeads receives only getFilteredLeads
     * results, so neither load overwrites the other.
     */
    private final MutableLiveData<List<RespFetchLeads>> leads = new MutableLiveData<>();
    private final MutableLiveData<List<RespFetchLeads>> filteredLeads = new MutableLiveData<>();
    /**
     * This is the only loading flag; it is raised by fetchLeads and getFilteredLeads and by
     * nothing else.
     */
    private final MutableLiveData<Boolean> leadsLoader = new MutableLiveData<>();
    private final MutableLiveData<String> leadsError = new MutableLiveData<>();
    private final MutableLiveData<RespAdminMessage> addLead = new MutableLiveData<>();
    private final MutableLiveData<RespAdminMessage> addMultipleLeads = new MutableLiveData<>();
    private final MutableLiveData<String> addLeadError = new MutableLiveData<>();
    private final MutableLiveData<RespUpdateLead> updateLead = new MutableLiveData<>();

    public LeadsViewModel(AdminLeadsRepository repository) {
        this.repository = repository;
    }

    public LiveData<List<RespFetchLeads>> getLeadsResponse() { return leads; }
    public LiveData<List<RespFetchLeads>> filteredLeadsResponse() { return filteredLeads; }
    public LiveData<Boolean> getLeadsLoader() { return leadsLoader; }
    public LiveData<String> getLeadsError() { return leadsError; }
    public LiveData<RespAdminMessage> addLeadResponse() { return addLead; }
    public LiveData<RespAdminMessage> addMultipleLeadsResponse() { return addMultipleLeads; }
    public LiveData<String> getAddLeadError() { return addLeadError; }
    public LiveData<RespUpdateLead> updateLeadResponse() { return updateLead; }

    public void fetchLeads(String orgId) {
        // The spinner is shown before the request starts. Success clears it before posting the
        // list, so observers of leads already see the loader off.
        leadsLoader.setValue(true);
        Requests.run(disposables, repository.fetchLeads(orgId), r -> {
            leadsLoader.setValue(false);
            leads.setValue(r);
        }, this::onLeadsError);
    }

    /** Leads of the given types, e.g. ClaimedLead, PotentialLead, LostLead. */
    public void getFilteredLeads(String orgId, List<String> leadTypes) {
        leadsLoader.setValue(true);
        // leadTypes is forwarded as given, and the result replaces only filteredLeads.
        Requests.run(disposables, repository.getFilteredLeads(orgId, leadTypes), r -> {
            leadsLoader.setValue(false);
            filteredLeads.setValue(r);
        }, this::onLeadsError);
    }

    public void addNewLead(String name, String contact, String leadType, String orgId) {
        // Adds a single new lead without showing a loader; failures share addLeadError with
        // addMultipleLeads.
        Requests.run(disposables, repository.addNewLead(name, contact, leadType, orgId), addLead::setValue,
                e -> addLeadError.setValue(Constants.getErrorMessage(e)));
    }

    public void addMultipleLeads(ReqAddMultipleLeads req) {
        Requests.run(disposables, repository.addMultipleLeads(req), addMultipleLeads::setValue,
                e -> addLeadError.setValue(Constants.getErrorMessage(e)));
    }

    public void updateLead(ReqUpdateLead req) {
        // Update failures use leadsError, the same stream as the list loads, but leave leadsLoader
        // as it is, since this call never raised it.
        Requests.run(disposables, repository.updateLead(req), updateLead::setValue,
                e -> leadsError.setValue(Constants.getErrorMessage(e)));
    }

    public void disposeElements() {
        // Disposes pending requests while leaving the container open for later calls.
        disposables.clear();
    }

    private void onLeadsError(Throwable e) {
        // Turning the loader off first keeps a failed load from leaving the spinner up while the
        // error message shows.
        leadsLoader.setValue(false);
        leadsError.setValue(Constants.getErrorMessage(e));
    }
}
