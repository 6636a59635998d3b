/*
 * Runs every batch, student, faculty, parent, message and upload request of the admin screens
 * through one helper, call, and publishes each answer in its own LiveData. A public method builds
 * the Single from AdminBatchRepository and names the LiveData that takes its success. call raises
 * batchLoader first, lowers it when the answer or the failure arrives, and turns a failure into a
 * message on batchError. Every request is handed, with the same CompositeDisposable, to
 * Requests.run; disposeElements and onCleared both clear that container. The fields are private,
 * so screens read only through the LiveData getters.
 */
package com.talnenia.connect.admin.views.batch.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talnenia.connect.admin.model.batch.ReqAddBatch;
import com.talnenia.connect.admin.model.batch.ReqAddFaculty;
import com.talnenia.connect.admin.model.batch.ReqAddStudent;
import com.talnenia.connect.admin.model.batch.ReqApprovePendingStudents;
import com.talnenia.connect.admin.model.batch.ReqBatchUpdate;
import com.talnenia.connect.admin.model.batch.ReqBatchesInOrganisation;
import com.talnenia.connect.admin.model.batch.ReqBatchesInOrganisationV2;
import com.talnenia.connect.admin.model.batch.ReqChangeStudentPassword;
import com.talnenia.connect.admin.model.batch.ReqCloneBatch;
import com.talnenia.connect.admin.model.batch.ReqDeleteBatch;
import com.talnenia.connect.admin.model.batch.ReqNotifyStudent;
import com.talnenia.connect.admin.model.batch.ReqRestoreBatch;
import com.talnenia.connect.admin.model.batch.ReqSendMessage;
import com.talnenia.connect.admin.model.batch.ReqStudentsInBatch;
import com.talnenia.connect.admin.model.batch.ReqUpdateProfile;
import com.talnenia.connect.admin.model.batch.ReqUpdateStudentBatch;
import com.talnenia.connect.admin.model.batch.ReqUserDelete;
import com.talnenia.connect.admin.model.batch.ReqUserProfileDetail;
import com.talnenia.connect.admin.model.batch.RespAddStudent;
import com.talnenia.connect.admin.model.batch.RespApprovePendingStudents;
import com.talnenia.connect.admin.model.batch.RespBatchAction;
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation;
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisationV2;
import com.talnenia.connect.admin.model.batch.RespChangePassword;
import com.talnenia.connect.admin.model.batch.RespFacultyBatch;
import com.talnenia.connect.admin.model.batch.RespAdminBatches;
import com.talnenia.connect.admin.model.batch.RespStudentsInBatch;
import com.talnenia.connect.admin.model.batch.RespUserProfileDetail;
import com.talnenia.connect.admin.model.enquiry.ReqFetchOrgCourses;
import com.talnenia.connect.admin.model.enquiry.RespFetchOrgCourses;
import com.talnenia.connect.admin.model.event.ReqEventCreate;
import com.talnenia.connect.admin.repository.AdminBatchRepository;
import com.talnenia.connect.admin.repository.Requests;
import com.talnenia.connect.data.model.analysis.UploadResponse;
import com.talnenia.connect.model.chat.RespChatUsers;
import com.talnenia.connect.utils.Constants;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import okhttp3.MultipartBody;

/**
 * Batches, their students, faculty and parents. Written in Java because the screens read the same results both as
 * properties (orgBatches) and as getters (getOrgBatches()). Every call shows batchLoader while it runs and sends its
 * failure to batchError.
 */
public class BatchViewModel extends ViewModel {
    /**
     * Source of every Single this class runs. The only constructor needs it, so the default
     * no-argument ViewModel factory can't build this class; whatever creates it must supply the
     * repository.
     */
    private final AdminBatchRepository repository;
    /**
     * Passed to Requests.run with every request. clear(), unlike dispose(), leaves the container
     * able to take later requests.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set to true when call starts a request. Both the success and the failure callback set it
     * back to false as their first step.
     */
    private final MutableLiveData<Boolean> batchLoader = new MutableLiveData<>();
    /**
     * Holds the message from Constants.getErrorMessage for a failed request. Every method here
     * shares it, so an observer can't tell which call failed.
     */
    private final MutableLiveData<String> batchError = new MutableLiveData<>();
    /**
     * Filled by both fetchAllBatchesInOrganisation overloads, since the request overload forwards
     * to the String one.
     */
    private final MutableLiveData<RespBatchesInOrganisation> batchesInOrganisation = new MutableLiveData<>();
    private final MutableLiveData<RespBatchesInOrganisationV2> batchesInOrganisationV2 = new MutableLiveData<>();
    private final MutableLiveData<RespAdminBatches> orgBatches = new MutableLiveData<>();
    private final MutableLiveData<List<RespFacultyBatch>> facultyBatches = new MutableLiveData<>();
    private final MutableLiveData<RespFetchOrgCourses> linkedCoursesInOrganisation = new MutableLiveData<>();
    private final MutableLiveData<RespStudentsInBatch> studentsInBatch = new MutableLiveData<>();
    /**
     * Holds a batch's faculty. It has the same RespStudentsInBatch type as studentsInBatch but is
     * a separate stream, so a faculty answer never replaces the student one.
     */
    private final MutableLiveData<RespStudentsInBatch> respFaculty = new MutableLiveData<>();
    /**
     * Takes pending and rejected lists alike, depending on the flag given to fetchPendingStudents,
     * so the last answer to arrive is what observers hold.
     */
    private final MutableLiveData<RespStudentsInBatch> pendingStudentsList = new MutableLiveData<>();
    /**
     * Shared by the approve, reject and restore calls.
     */
    private final MutableLiveData<RespApprovePendingStudents> approvePendingStudentsResponse = new MutableLiveData<>();
    /**
     * Shared by both student adds and both faculty adds, so a faculty add also answers as a
     * RespAddStudent.
     */
    private final MutableLiveData<RespAddStudent> addStudentResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> addParentRelationResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> announcementResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> cloneBatchResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> deleteBatchResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> addBatchResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> batchUpdateResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> restoreBatchResponse = new MutableLiveData<>();
    private final MutableLiveData<RespChangePassword> changeStudentPasswordResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> userDeleteResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> notifyStudentResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> sendMessageResponse = new MutableLiveData<>();
    private final MutableLiveData<RespUserProfileDetail> userProfileDetailResponse = new MutableLiveData<>();
    /**
     * Despite its name, this holds the RespBatchAction of any successful updateStudentProfile;
     * failures go to batchError instead.
     */
    private final MutableLiveData<RespBatchAction> updateStudentProfileSuccess = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> updateStudentBatchResponse = new MutableLiveData<>();
    private final MutableLiveData<UploadResponse> uploadedFileResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> excelUploadResponse = new MutableLiveData<>();
    private final MutableLiveData<List<RespChatUsers>> chatUsers = new MutableLiveData<>();

    public BatchViewModel(AdminBatchRepository repository) {
        this.repository = repository;
    }

    /**
     * Starts request through Requests.run. On success the result goes to onSuccess, which in each
     * public method is one LiveData's setValue. LiveData.setValue works only on the main thread,
     * so call must be invoked there and Requests.run must deliver both callbacks there.
     */
    private <T> void call(Single<T> request, Consumer<T> onSuccess) {
        // Raised before the request is handed on, so the loader is already showing when either
        // callback lowers it.
        batchLoader.setValue(true);
        Requests.run(disposables, request, result -> {
            // Lowered before onSuccess, so an observer that reacts to the result already sees the
            // loader gone.
            batchLoader.setValue(false);
            onSuccess.accept(result);
        }, error -> {
            // A failure ends the loading state too. The result LiveData is not touched, so it
            // keeps its previous value and its observers see nothing on error.
            batchLoader.setValue(false);
            // Turns the Throwable into the String published on batchError.
            batchError.setValue(Constants.getErrorMessage(error));
        });
    }

    /**
     * Read-only LiveData views of the fields. A newly attached observer at once receives the last
     * value set, so an action response such as deleteBatchResponse reaches a screen that starts
     * observing after the action.
     */
    public LiveData<Boolean> batchLoader() { return batchLoader; }
    public LiveData<String> batchError() { return batchError; }
    public LiveData<RespBatchesInOrganisation> getBatchesInOrganisation() { return batchesInOrganisation; }
    public LiveData<RespBatchesInOrganisationV2> batchesInOrganisationV2Response() { return batchesInOrganisationV2; }
    public LiveData<RespAdminBatches> getOrgBatches() { return orgBatches; }
    public LiveData<List<RespFacultyBatch>> getFacultyBatches() { return facultyBatches; }
    public LiveData<RespFetchOrgCourses> getLinkedCoursesInOrganisation() { return linkedCoursesInOrganisation; }
    public LiveData<RespStudentsInBatch> getStudentsInBatch() { return studentsInBatch; }
    public LiveData<RespStudentsInBatch> getRespFaculty() { return respFaculty; }
    public LiveData<RespStudentsInBatch> pendingStudentsList() { return pendingStudentsList; }
    public LiveData<RespApprovePendingStudents> approvePendingStudentsResponse() { return approvePendingStudentsResponse; }
    public LiveData<RespAddStudent> getAddStudentResponse() { return addStudentResponse; }
    public LiveData<RespBatchAction> addParentRelationResponse() { return addParentRelationResponse; }
    public LiveData<RespBatchAction> getAnnouncementResponse() { return announcementResponse; }
    public LiveData<RespBatchAction> getCloneBatchResponse() { return cloneBatchResponse; }
    public LiveData<RespBatchAction> getDeleteBatchResponse() { return deleteBatchResponse; }
    public LiveData<RespBatchAction> getAddBatchResponse() { return addBatchResponse; }
    public LiveData<RespBatchAction> batchUpdateResponse() { return batchUpdateResponse; }
    public LiveData<RespBatchAction> restoreBatchResponse() { return restoreBatchResponse; }
    public LiveData<RespChangePassword> changeStudentPasswordResponse() { return changeStudentPasswordResponse; }
    public LiveData<RespBatchAction> userDeleteResponse() { return userDeleteResponse; }
    public LiveData<RespBatchAction> notifyStudentResponse() { return notifyStudentResponse; }
    public LiveData<RespBatchAction> sendMessageResponse() { return sendMessageResponse; }
    public LiveData<RespUserProfileDetail> userProfileDetailResponse() { return userProfileDetailResponse; }
    public LiveData<RespBatchAction> updateStudentProfileSuccess() { return updateStudentProfileSuccess; }
    public LiveData<RespBatchAction> updateStudentBatchResponse() { return updateStudentBatchResponse; }
    public LiveData<UploadResponse> uploadedFileResponse() { return uploadedFileResponse; }
    public LiveData<RespBatchAction> excelUploadResponse() { return excelUploadResponse; }
    public LiveData<List<RespChatUsers>> chatUsers() { return chatUsers; }

    public void fetchAllBatchesInOrganisation(String org) {
        call(repository.fetchBatchesInOrganisation(org), batchesInOrganisation::setValue);
    }

    /**
     * Reads only getOrg() from the request and forwards it to the String overload; no other field
     * of the request is used.
     */
    public void fetchAllBatchesInOrganisation(ReqBatchesInOrganisation request) {
        fetchAllBatchesInOrganisation(request.getOrg());
    }

    /**
     * Unlike the org-id fetch, passes the whole V2 request to the repository and answers on its
     * own LiveData.
     */
    public void fetchAllBatchesInOrganisationV2(ReqBatchesInOrganisationV2 request) {
        call(repository.fetchBatchesInOrganisationV2(request), batchesInOrganisationV2::setValue);
    }

    /** Every batch of the logged-in user's organisation. */
    public void fetchAllBatchesInOrg() {
        call(repository.fetchOrgBatches(), orgBatches::setValue);
    }

    /** The batches the logged-in faculty member teaches. */
    public void fetchFacultyBatches() {
        call(repository.fetchFacultyBatches(), facultyBatches::setValue);
    }

    public void fetchLinkedCoursesInOrg(ReqFetchOrgCourses request) {
        call(repository.fetchLinkedCourses(request), linkedCoursesInOrganisation::setValue);
    }

    public void fetchStudentsInBatch(ReqStudentsInBatch request) {
        call(repository.fetchStudentsInBatch(request), studentsInBatch::setValue);
    }

    public void fetchFacultyInBatch(ReqStudentsInBatch request) {
        call(repository.fetchFacultyInBatch(request), respFaculty::setValue);
    }

    /** pending: the students waiting for approval; otherwise the rejected ones. */
    public void fetchPendingStudents(boolean pending, String batchId) {
        call(repository.fetchPendingStudents(pending, batchId), pendingStudentsList::setValue);
    }

    /**
     * One repository call serves three actions, chosen by the action string: "approve" here,
     * "reject" and "restore" below. All three answer on approvePendingStudentsResponse, so an
     * observer can't tell which action produced a response.
     */
    public void approvePendingRequest(ReqApprovePendingStudents request) {
        call(repository.updatePendingStudents("approve", request), approvePendingStudentsResponse::setValue);
    }

    public void rejectPendingRequest(ReqApprovePendingStudents request) {
        call(repository.updatePendingStudents("reject", request), approvePendingStudentsResponse::setValue);
    }

    public void restorePendingRequest(ReqApprovePendingStudents request) {
        call(repository.updatePendingStudents("restore", request), approvePendingStudentsResponse::setValue);
    }

    public void addStudent(ReqAddStudent request) {
        call(repository.addStudent(request), addStudentResponse::setValue);
    }

    /**
     * Same request type as addStudent but a separate repository call. The answer lands in the same
     * LiveData, so its observer handles both adds alike.
     */
    public void addStudentWithEmail(ReqAddStudent request) {
        call(repository.addStudentWithEmail(request), addStudentResponse::setValue);
    }

    /**
     * A faculty add reuses addStudentResponse along with the shared loader and error, so an
     * observer of that LiveData also fires for faculty adds.
     */
    public void addFaculty(ReqAddFaculty reqBody) {
        call(repository.addFaculty(reqBody), addStudentResponse::setValue);
    }

    public void addFacultyWithEmail(ReqAddFaculty reqBody) {
        call(repository.addFacultyWithEmail(reqBody), addStudentResponse::setValue);
    }

    /**
     * Takes the parent's name, phone and an int relation as separate arguments for the student
     * with studentId, rather than a request object.
     */
    public void addParentRelation(String name, String phone, int relation, String studentId) {
        call(repository.addParentRelation(name, phone, relation, studentId), addParentRelationResponse::setValue);
    }

    public void makeAnnouncement(ReqEventCreate announcementRequest) {
        call(repository.makeAnnouncement(announcementRequest), announcementResponse::setValue);
    }

    public void cloneBatch(ReqCloneBatch request) {
        call(repository.cloneBatch(request), cloneBatchResponse::setValue);
    }

    /**
     * Delete and restore answer on separate LiveData, so a screen observing one is not fired by
     * the other.
     */
    public void deleteBatch(ReqDeleteBatch request) {
        call(repository.deleteBatch(request), deleteBatchResponse::setValue);
    }

    public void registerBatch(ReqAddBatch request) {
        call(repository.registerBatch(request), addBatchResponse::setValue);
    }

    public void updateBatch(ReqBatchUpdate request) {
        call(repository.updateBatch(request), batchUpdateResponse::setValue);
    }

    public void restoreBatch(ReqRestoreBatch request) {
        call(repository.restoreBatch(request), restoreBatchResponse::setValue);
    }

    /**
     * Answers with RespChangePassword rather than the RespBatchAction that many actions here use.
     */
    public void changePassword(ReqChangeStudentPassword request) {
        call(repository.changeStudentPassword(request), changeStudentPasswordResponse::setValue);
    }

    public void deleteUser(ReqUserDelete request) {
        // Removes a user through ReqUserDelete; the answer goes to userDeleteResponse, separate
        // from batch deletion.
        call(repository.deleteUser(request), userDeleteResponse::setValue);
    }

    public void sendIndividualNotification(ReqNotifyStudent request) {
        call(repository.notifyStudent(request), notifyStudentResponse::setValue);
    }

    public void sendMessage(ReqSendMessage request) {
        call(repository.sendMessage(request), sendMessageResponse::setValue);
    }

    public void fetchUserProfileDetail(ReqUserProfileDetail request) {
        call(repository.fetchUserProfileDetail(request), userProfileDetailResponse::setValue);
    }

    public void updateStudentProfile(ReqUpdateProfile request) {
        call(repository.updateStudentProfile(request), updateStudentProfileSuccess::setValue);
    }

    public void updateStudentBatches(ReqUpdateStudentBatch request) {
        call(repository.updateStudentBatches(request), updateStudentBatchResponse::setValue);
    }

    public void uploadFileToServer(MultipartBody.Part file) {
        // The caller builds the multipart part, form field name included. The answer is an
        // UploadResponse, not a RespBatchAction.
        call(repository.uploadFile(file), uploadedFileResponse::setValue);
    }

    public void uploadExcel(MultipartBody.Part file, String orgId, String batchId) {
        // Sends the file together with the organisation and batch ids it is for, and answers on
        // excelUploadResponse.
        call(repository.uploadStudentsExcel(file, orgId, batchId), excelUploadResponse::setValue);
    }

    /** The organisation's students the admin can chat with. */
    public void fetchChatUsers() {
        call(repository.fetchChatUsers(), chatUsers::setValue);
    }

    /**
     * Clears the same container as onCleared. The ViewModel stays usable afterwards, because clear
     * lets later requests be added.
     */
    public void disposeElements() {
        disposables.clear();
    }

    /**
     * Runs when the ViewModel's owner is gone for good. It clears the container even if a screen
     * never called disposeElements.
     */
    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
