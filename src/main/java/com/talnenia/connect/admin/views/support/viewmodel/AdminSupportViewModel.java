/*
 * Holds the support screen's state and its two network calls, both made through ApiUtils' user
 * service with a bearer token and the organization id from Prefs. fetchCsmDetails stores the full
 * FAQ and top-question lists and derives the visible lists from them with shown, using the current
 * expanded flags. The toggles flip a flag and derive again, so the full lists remain the source
 * and expansion survives a refetch. The three setters record the form's fields and mark each step
 * complete, and sendIssue posts them as text/plain parts with the attachments while
 * issueSendSuccessLoader is true.
 */
package com.talnenia.connect.admin.views.support.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pixplicity.easyprefs.library.Prefs;
import com.talnenia.connect.admin.model.csm.Question;
import com.talnenia.connect.admin.model.csm.RespCsmDetails;
import com.talnenia.connect.admin.model.main.ReqAdminQuery;
import com.talnenia.connect.admin.model.main.RespAdminMessage;
import com.talnenia.connect.admin.repository.Requests;
import com.talnenia.connect.retrofit.ApiUtils;
import com.talnenia.connect.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Support: the success manager's number, FAQ and top questions (three shown until expanded), and an
 * issue raised in three steps (concern, issue type, description) with attachments.
 */
public class AdminSupportViewModel extends ViewModel {
    /**
     * Rows shown while collapsed: with 5 questions, 3 are shown collapsed and all 5 expanded; with
     * 2, both are shown either way.
     */
    private static final int COLLAPSED = 3;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final MutableLiveData<RespCsmDetails> csmDetails = new MutableLiveData<>();
    private final MutableLiveData<String> csmDetailsError = new MutableLiveData<>();
    /**
     * These start empty, so a toggle before the first fetch gives an empty visible list.
     */
    private final MutableLiveData<List<Question>> originalFaqList = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<List<Question>> originalQuestionList = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<List<Question>> faqList = new MutableLiveData<>();
    private final MutableLiveData<List<Question>> questionList = new MutableLiveData<>();
    private final MutableLiveData<Boolean> faqExpanded = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> questionExpanded = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> step1 = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> step2 = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> step3 = new MutableLiveData<>(false);
    private final MutableLiveData<RespAdminMessage> issueSendSuccess = new MutableLiveData<>();
    private final MutableLiveData<Boolean> issueSendSuccessLoader = new MutableLiveData<>();
    private final MutableLiveData<String> issueSendSuccessError = new MutableLiveData<>();
    /**
     * Form fields kept here and never null: the setters replace null with an empty string, and
     * sendIssue reads them as they stand.
     */
    private String concern = "";
    private String issueType = "";
    private String issueDesc = "";

    public LiveData<RespCsmDetails> getCsmDetails() { return csmDetails; }
    public LiveData<String> getCsmDetailsError() { return csmDetailsError; }
    public LiveData<List<Question>> getFaqList() { return faqList; }
    public LiveData<List<Question>> getQuestionList() { return questionList; }
    public LiveData<List<Question>> getOriginalFaqList() { return originalFaqList; }
    public LiveData<List<Question>> getOriginalQuestionList() { return originalQuestionList; }
    public LiveData<Boolean> isFaqExpanded() { return faqExpanded; }
    public LiveData<Boolean> isQuestionExpanded() { return questionExpanded; }
    public LiveData<Boolean> isStep1Complete() { return step1; }
    public LiveData<Boolean> isStep2Complete() { return step2; }
    public LiveData<Boolean> isStep3Complete() { return step3; }
    public LiveData<RespAdminMessage> getIssueSendSuccess() { return issueSendSuccess; }
    public LiveData<Boolean> getIssueSendSuccessLoader() { return issueSendSuccessLoader; }
    public LiveData<String> getIssueSendSuccessError() { return issueSendSuccessError; }

    public void fetchCsmDetails() {
        Requests.run(disposables, ApiUtils.getUserService().fetchCsmDetails(auth(),
                new ReqAdminQuery(Prefs.getString("my_organization", ""))), r -> {
            csmDetails.setValue(r);
            // A list missing from the server's response is stored as an empty one.
            originalFaqList.setValue(r.getFaqs() != null ? r.getFaqs() : new ArrayList<>());
            originalQuestionList.setValue(r.getTopQuestions() != null ? r.getTopQuestions() : new ArrayList<>());
            // Reads originalFaqList back just after setting it; setValue updates at once, so the
            // new list is the one used.
            faqList.setValue(shown(originalFaqList.getValue(), faqExpanded.getValue()));
            questionList.setValue(shown(originalQuestionList.getValue(), questionExpanded.getValue()));
        }, e -> csmDetailsError.setValue(Constants.getErrorMessage(e)));
    }

    public void toggleFaqList() {
        // A null flag counts as collapsed; the flag starts false, so the first toggle expands.
        faqExpanded.setValue(!Boolean.TRUE.equals(faqExpanded.getValue()));
        faqList.setValue(shown(originalFaqList.getValue(), faqExpanded.getValue()));
    }

    public void toggleQuestionList() {
        questionExpanded.setValue(!Boolean.TRUE.equals(questionExpanded.getValue()));
        questionList.setValue(shown(originalQuestionList.getValue(), questionExpanded.getValue()));
    }

    public void setSelectedConcern(String concern) {
        this.concern = concern == null ? "" : concern;
        // Step 1 is complete for any non-empty concern; a null or empty one sets it back to
        // incomplete.
        step1.setValue(!this.concern.isEmpty());
    }

    public void setSelectedIssueType(String issueType) {
        this.issueType = issueType == null ? "" : issueType;
        step2.setValue(!this.issueType.isEmpty());
    }

    public void setIssueDesc(String description) {
        this.issueDesc = description == null ? "" : description;
        // Only this step trims: a description of only spaces leaves step 3 incomplete, but
        // issueDesc keeps the untrimmed text, which sendIssue sends.
        step3.setValue(!this.issueDesc.trim().isEmpty());
    }

    /** Raises the issue with the chosen concern, issue type and description, and the given attachments. */
    public void sendIssue(List<MultipartBody.Part> attachments) {
        // sendIssue does not check the step flags; it sends whatever the three fields hold.
        MediaType text = MediaType.parse("text/plain");
        // Set before the request and cleared again in both the success and the error callback.
        issueSendSuccessLoader.setValue(true);
        Requests.run(disposables, ApiUtils.getUserService().sendSupportIssue(auth(),
                RequestBody.create(text, Prefs.getString("my_organization", "")), RequestBody.create(text, concern),
                RequestBody.create(text, issueType), RequestBody.create(text, issueDesc),
                attachments != null ? attachments : new ArrayList<>()), r -> {
            issueSendSuccessLoader.setValue(false);
            issueSendSuccess.setValue(r);
        }, e -> {
            issueSendSuccessLoader.setValue(false);
            issueSendSuccessError.setValue(Constants.getErrorMessage(e));
        });
    }

    public void disposeElements() {
        disposables.clear();
    }

    private static List<Question> shown(List<Question> all, Boolean expanded) {
        if (all == null) return new ArrayList<>();
        // Returns the same list when it is expanded or short enough, and otherwise a copy of its
        // first COLLAPSED items, so the visible list is not a view into the full one.
        return Boolean.TRUE.equals(expanded) || all.size() <= COLLAPSED ? all : new ArrayList<>(all.subList(0, COLLAPSED));
    }

    private static String auth() {
        // The token is read from Prefs on every call, so a token stored later is used by the next
        // request.
        return "Bearer " + Prefs.getString("token", " ");
    }
}
