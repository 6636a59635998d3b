/*
 * Backs the parent screens. It loads the batches that parent lists are uploaded to, uploads a
 * batch's file, loads a batch's students, loads the institute's parents and unlinks a parent from
 * a student. Each request goes through SingleLoadsKt.load with the shared CompositeDisposable, a
 * loader and an error LiveData, and a callback that stores the result. Batch and student responses
 * are first stored whole, in batches and students. Observers registered in the constructor then
 * unpack them into the lists the screens read, while other results are posted as they come.
 */
package com.talnenia.connect.admin.views.parent.bulkupload.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation;
import com.talnenia.connect.admin.model.batch.RespStudentsInBatch;
import com.talnenia.connect.admin.model.main.RespAdminMessage;
import com.talnenia.connect.admin.model.parent.RespFetchOrgParents;
import com.talnenia.connect.admin.repository.AdminParentRepository;
import com.talnenia.parentmodule.remote.repository.SingleLoadsKt;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import kotlin.Unit;

/**
 * Parents of the institute: batches to upload parent lists to, a batch's students (to add one parent by hand),
 * the institute's parents, and unlinking a parent from a student. Read both as getters and as properties.
 */
public class BulkUploadParentsViewModel extends ViewModel {
    private final AdminParentRepository repository;
    /**
     * Collects every request's subscription so disposeElements can drop them together; clear
     * leaves it usable for later loads.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /** All batches as fetched; {@link #_batchList} is what the search leaves of them. */
    public final MutableLiveData<List<RespBatchesInOrganisation.Batche>> _originalBatchList = new MutableLiveData<>();
    public final MutableLiveData<List<RespBatchesInOrganisation.Batche>> _batchList = new MutableLiveData<>();
    /**
     * A private raw response, set only by fetchActiveBatches and read only by the constructor's
     * observer.
     */
    private final MutableLiveData<RespBatchesInOrganisation> batches = new MutableLiveData<>();
    private final MutableLiveData<Boolean> batchListLoader = new MutableLiveData<>();
    private final MutableLiveData<String> batchListError = new MutableLiveData<>();

    private final MutableLiveData<RespAdminMessage> uploadResponse = new MutableLiveData<>();
    private final MutableLiveData<Boolean> uploadLoader = new MutableLiveData<>();
    private final MutableLiveData<String> uploadError = new MutableLiveData<>();

    /**
     * The raw students response, unpacked into studentList by the constructor's observer.
     */
    private final MutableLiveData<RespStudentsInBatch> students = new MutableLiveData<>();
    private final MutableLiveData<List<RespStudentsInBatch.User.Users>> studentList = new MutableLiveData<>();
    private final MutableLiveData<Boolean> studentListLoader = new MutableLiveData<>();
    private final MutableLiveData<String> studentListError = new MutableLiveData<>();

    private final MutableLiveData<List<RespFetchOrgParents>> allParentsList = new MutableLiveData<>();
    private final MutableLiveData<Boolean> allParentsListLoader = new MutableLiveData<>();
    private final MutableLiveData<String> allParentsListError = new MutableLiveData<>();

    private final MutableLiveData<RespAdminMessage> deleteParentResponse = new MutableLiveData<>();
    private final MutableLiveData<Boolean> deleteParentLoader = new MutableLiveData<>();
    private final MutableLiveData<String> deleteParentError = new MutableLiveData<>();

    public BulkUploadParentsViewModel(AdminParentRepository repository) {
        this.repository = repository;
        // observeForever needs no lifecycle owner, so unpacking happens on each response whether
        // or not a screen is observing; nothing runs at registration because batches has no value
        // yet.
        batches.observeForever(resp -> {
            // A response without a batch list becomes an empty list, so the screen shows its empty
            // state instead of receiving null.
            List<RespBatchesInOrganisation.Batche> list = resp.getBatches() == null ? new ArrayList<>() : resp.getBatches();
            // Both LiveData get the same list object, so after every fetch the shown list starts
            // unfiltered and replaces any earlier search result.
            _originalBatchList.setValue(list);
            _batchList.setValue(list);
        });
        students.observeForever(resp -> {
            // Flattens the response by taking the inner users object of each non-null entry that
            // has one; for example, entries [A, null, B without users] yield [A's users].
            List<RespStudentsInBatch.User.Users> list = new ArrayList<>();
            if (resp.getUsers() != null)
                for (RespStudentsInBatch.User user : resp.getUsers())
                    if (user != null && user.getUsers() != null) list.add(user.getUsers());
            studentList.setValue(list);
        });
    }

    /**
     * Exposed as read-only LiveData; only the two public batch-list fields can be written from
     * outside this class.
     */
    public LiveData<List<RespBatchesInOrganisation.Batche>> getBatchList() { return _batchList; }
    public LiveData<Boolean> getBatchListLoader() { return batchListLoader; }
    public LiveData<String> getBatchListError() { return batchListError; }
    public LiveData<RespAdminMessage> getUploadResponse() { return uploadResponse; }
    public LiveData<Boolean> getUploadLoader() { return uploadLoader; }
    public LiveData<String> getUploadError() { return uploadError; }
    public LiveData<List<RespStudentsInBatch.User.Users>> getStudentList() { return studentList; }
    public LiveData<Boolean> getStudentListLoader() { return studentListLoader; }
    public LiveData<String> getStudentListError() { return studentListError; }
    public LiveData<List<RespFetchOrgParents>> getAllParentsList() { return allParentsList; }
    public LiveData<Boolean> getAllParentsListLoader() { return allParentsListLoader; }
    public LiveData<String> getAllParentsListError() { return allParentsListError; }
    public LiveData<RespAdminMessage> getDeleteParentResponse() { return deleteParentResponse; }
    public LiveData<Boolean> getDeleteParentLoader() { return deleteParentLoader; }
    public LiveData<String> getDeleteParentError() { return deleteParentError; }

    public void fetchActiveBatches() {
        // The success callback returns Unit.INSTANCE because load takes a Kotlin function and is
        // called from Java.
        SingleLoadsKt.load(compositeDisposable, repository.fetchActiveBatches(), batchListLoader, batchListError, value -> {
            batches.setValue(value);
            return Unit.INSTANCE;
        });
    }

    /** Sends a batch's parent list (the downloaded template, filled in). */
    public void uploadParents(String batchId, String fileName, byte[] bytes) {
        // The file's bytes and name go to the repository unchanged; the server's message lands in
        // uploadResponse.
        SingleLoadsKt.load(compositeDisposable, repository.bulkUploadParents(batchId, fileName, bytes), uploadLoader, uploadError, value -> {
            uploadResponse.setValue(value);
            return Unit.INSTANCE;
        });
    }

    public void fetchActiveStudents(String batchId) {
        // The response reaches studentList only through the constructor's observer on students.
        SingleLoadsKt.load(compositeDisposable, repository.fetchActiveStudents(batchId), studentListLoader, studentListError, value -> {
            students.setValue(value);
            return Unit.INSTANCE;
        });
    }

    public void fetchOrgParents() {
        SingleLoadsKt.load(compositeDisposable, repository.fetchOrgParents(), allParentsListLoader, allParentsListError, value -> {
            allParentsList.setValue(value);
            return Unit.INSTANCE;
        });
    }

    public void deleteParent(String studentId, String parentId) {
        SingleLoadsKt.load(compositeDisposable, repository.deleteParent(studentId, parentId), deleteParentLoader, deleteParentError, value -> {
            deleteParentResponse.setValue(value);
            return Unit.INSTANCE;
        });
    }

    public void disposeElements() {
        // Drops all pending requests; the activity calls this only when it is finishing, not on a
        // rotation.
        compositeDisposable.clear();
    }
}
