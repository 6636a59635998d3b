/*
 * Backs the admin content screens with one LiveData per result, fed by Single requests from
 * AdminContentRepository. Each public method picks a repository call and the LiveData that
 * receives its value, then goes through call or run. Those raise the shared loader, hand the
 * request to Requests.run with the shared disposables and, on either outcome, lower the loader
 * before publishing. Screens read only the LiveData getters, so this class alone writes the
 * values. Pending requests are cleared by disposeElements or when the ViewModel is discarded.
 */
package com.talnenia.connect.admin.views.content.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talnenia.connect.admin.model.batch.RespBatchAction;
import com.talnenia.connect.admin.model.content.ReqAddLecture;
import com.talnenia.connect.admin.model.content.ReqCreateVideoClass;
import com.talnenia.connect.admin.model.content.ReqCreateVideoSection;
import com.talnenia.connect.admin.model.content.ReqDeleteClass;
import com.talnenia.connect.admin.model.content.ReqDeleteSection;
import com.talnenia.connect.admin.model.content.ReqFetchLectureLog;
import com.talnenia.connect.admin.model.content.ReqFetchVideoBatch;
import com.talnenia.connect.admin.model.content.ReqFolderDelete;
import com.talnenia.connect.admin.model.content.ReqFolderUpdate;
import com.talnenia.connect.admin.model.content.ReqLectureDelete;
import com.talnenia.connect.admin.model.content.ReqLecturesList;
import com.talnenia.connect.admin.model.content.ReqStoreFolder;
import com.talnenia.connect.admin.model.content.ReqUpdateLecture;
import com.talnenia.connect.admin.model.content.ReqUpdateVideoClass;
import com.talnenia.connect.admin.model.content.ReqUpdateVideoSection;
import com.talnenia.connect.admin.model.content.RespAddLecture;
import com.talnenia.connect.admin.model.content.RespFetchLectureLogNew;
import com.talnenia.connect.admin.model.content.RespFetchVideoBatch;
import com.talnenia.connect.admin.model.content.RespLecturesList;
import com.talnenia.connect.admin.repository.AdminContentRepository;
import com.talnenia.connect.admin.repository.Requests;
import com.talnenia.connect.model.content.FilesItem;
import com.talnenia.connect.model.content.ReqBatchWiseContent;
import com.talnenia.connect.model.content.RespBatchWiseContent;
import com.talnenia.connect.model.liveclasses.ReqVideoDetails;
import com.talnenia.connect.model.liveclasses.RespVideoDetails;
import com.talnenia.connect.utils.Constants;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import okhttp3.MultipartBody;

/**
 * The content library (folders, subfolders, files) and the video library (classes, sections, lectures, viewing log).
 * Every call shows contentLoader while it runs; failures go to contentError, and failed list loads to
 * contentListError as well.
 */
public class ContentViewModel extends ViewModel {
    private final AdminContentRepository repository;
    /**
     * Passed to every Requests.run call. Clearing it in disposeElements and onCleared cancels
     * whatever those calls added to it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * One flag for all requests: if two overlap, the first to finish sets it false while the other
     * is still running.
     */
    private final MutableLiveData<Boolean> contentLoader = new MutableLiveData<>();
    private final MutableLiveData<String> contentError = new MutableLiveData<>();
    /**
     * Set only by the list loads that go through run with isList true, and always together with
     * contentError, carrying the same message.
     */
    private final MutableLiveData<String> contentListError = new MutableLiveData<>();
    private final MutableLiveData<List<RespBatchWiseContent>> batchWiseContent = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> storeFolderResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> updateFolderResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> deleteFolderResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> addSubFolderSuccess = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> editSubFolderSuccess = new MutableLiveData<>();
    private final MutableLiveData<List<FilesItem>> folderFiles = new MutableLiveData<>();
    /**
     * Shared by uploadFileToFolder, renameFile and deleteFile, so an observer sees the latest
     * result of the three without knowing which action produced it.
     */
    private final MutableLiveData<RespBatchAction> fileActionResponse = new MutableLiveData<>();
    private final MutableLiveData<List<RespFetchVideoBatch>> videoBatches = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> createClassResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> updateVideoClassResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> deleteClassResponse = new MutableLiveData<>();
    private final MutableLiveData<List<RespVideoDetails>> videoDetails = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> createSectionResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> updateVideoSectionResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> deleteSectionResponse = new MutableLiveData<>();
    private final MutableLiveData<List<RespLecturesList>> videoLecturesList = new MutableLiveData<>();
    private final MutableLiveData<RespAddLecture> createLectureResponse = new MutableLiveData<>();
    private final MutableLiveData<RespAddLecture> updateLectureResponse = new MutableLiveData<>();
    private final MutableLiveData<RespAddLecture> deleteLectureResponse = new MutableLiveData<>();
    private final MutableLiveData<List<RespFetchLectureLogNew>> fetchLectureLogResponse = new MutableLiveData<>();

    public ContentViewModel(AdminContentRepository repository) {
        this.repository = repository;
    }

    /**
     * Shorthand for the non-list case, where failures reach only contentError.
     */
    private <T> void call(Single<T> request, Consumer<T> onSuccess) {
        run(request, onSuccess, false);
    }

    /**
     * Example: if fetchFolderFiles fails, contentLoader goes true, then false, and then
     * contentListError and contentError both receive Constants.getErrorMessage of that error.
     * LiveData.setValue must run on the main thread, so both callbacks have to arrive there.
     */
    private <T> void run(Single<T> request, Consumer<T> onSuccess, boolean isList) {
        // Raised before the request starts, so the loader shows even if the result arrives at
        // once.
        contentLoader.setValue(true);
        Requests.run(disposables, request, result -> {
            // Lowered before onSuccess, so an observer of the result already sees the loader off.
            contentLoader.setValue(false);
            onSuccess.accept(result);
        }, error -> {
            contentLoader.setValue(false);
            String message = Constants.getErrorMessage(error);
            // contentListError is set before contentError, so its observers are notified first.
            if (isList) contentListError.setValue(message);
            contentError.setValue(message);
        });
    }

    /**
     * LiveData keeps its last value, so a new observer of a response getter such as
     * deleteFolderResponse receives the previous result straight away.
     */
    public LiveData<Boolean> contentLoader() { return contentLoader; }
    public LiveData<String> contentError() { return contentError; }
    public LiveData<String> contentListError() { return contentListError; }
    public LiveData<List<RespBatchWiseContent>> batchWiseContent() { return batchWiseContent; }
    public LiveData<RespBatchAction> storeFolderResponse() { return storeFolderResponse; }
    public LiveData<RespBatchAction> updateFolderResponse() { return updateFolderResponse; }
    public LiveData<RespBatchAction> deleteFolderResponse() { return deleteFolderResponse; }
    public LiveData<RespBatchAction> addSubFolderSuccess() { return addSubFolderSuccess; }
    public LiveData<RespBatchAction> editSubFolderSuccess() { return editSubFolderSuccess; }
    public LiveData<List<FilesItem>> folderFiles() { return folderFiles; }
    public LiveData<RespBatchAction> fileActionResponse() { return fileActionResponse; }
    public LiveData<List<RespFetchVideoBatch>> videoBatches() { return videoBatches; }
    public LiveData<RespBatchAction> createClassResponse() { return createClassResponse; }
    public LiveData<RespBatchAction> updateVideoClassResponse() { return updateVideoClassResponse; }
    public LiveData<RespBatchAction> deleteClassResponse() { return deleteClassResponse; }
    public LiveData<List<RespVideoDetails>> videoDetails() { return videoDetails; }
    public LiveData<RespBatchAction> createSectionResponse() { return createSectionResponse; }
    public LiveData<RespBatchAction> updateVideoSectionResponse() { return updateVideoSectionResponse; }
    public LiveData<RespBatchAction> deleteSectionResponse() { return deleteSectionResponse; }
    public LiveData<List<RespLecturesList>> videoLecturesList() { return videoLecturesList; }
    public LiveData<RespAddLecture> createLectureResponse() { return createLectureResponse; }
    public LiveData<RespAddLecture> updateLectureResponse() { return updateLectureResponse; }
    public LiveData<RespAddLecture> deleteLectureResponse() { return deleteLectureResponse; }
    public LiveData<List<RespFetchLectureLogNew>> fetchLectureLogResponse() { return fetchLectureLogResponse; }

    public void fetchBatchWiseContent(ReqBatchWiseContent request) {
        // A list load, so an error here also reaches contentListError.
        run(repository.fetchBatchWiseContent(request), batchWiseContent::setValue, true);
    }

    public void storeFolder(ReqStoreFolder request) {
        call(repository.storeFolder(request), storeFolderResponse::setValue);
    }

    public void updateFolder(ReqFolderUpdate request) {
        call(repository.updateFolder(request), updateFolderResponse::setValue);
    }

    public void deleteFolder(ReqFolderDelete request) {
        call(repository.deleteFolder(request), deleteFolderResponse::setValue);
    }

    public void addSubFolder(String parentFolderId, String name) {
        call(repository.addSubFolder(parentFolderId, name), addSubFolderSuccess::setValue);
    }

    public void editSubFolder(String folderId, String name) {
        call(repository.editSubFolder(folderId, name), editSubFolderSuccess::setValue);
    }

    /** The subfolders and files of a folder. */
    public void fetchFolderFiles(String folderId) {
        run(repository.fetchFolderFiles(folderId), folderFiles::setValue, true);
    }

    /** Uploads the file, then stores it in the folder under its name. */
    public void uploadFileToFolder(MultipartBody.Part file, String folderId, String name, String contentType,
                                   boolean downloadable) {
        // The add step starts only after the upload succeeds, and it uses the URL the upload
        // returned. A failed upload skips addFile and ends in contentError. The loader stays on
        // through both requests, and fileActionResponse receives only the add result.
        call(repository.uploadFile(file).flatMap(uploaded ->
                        repository.addFile(folderId, name, uploaded.getUrl(), contentType, downloadable)),
                fileActionResponse::setValue);
    }

    public void renameFile(String fileId, String name) {
        call(repository.renameFile(fileId, name), fileActionResponse::setValue);
    }

    public void deleteFile(String fileId) {
        call(repository.deleteFile(fileId), fileActionResponse::setValue);
    }

    public void fetchVideoBatches(ReqFetchVideoBatch request) {
        run(repository.fetchVideoBatches(request), videoBatches::setValue, true);
    }

    public void addVideoClass(ReqCreateVideoClass request) {
        // Classes, sections and lectures each publish create, update and delete results to their
        // own LiveData. The lecture results carry RespAddLecture, and the others carry
        // RespBatchAction.
        call(repository.createVideoClass(request), createClassResponse::setValue);
    }

    public void updateVideoClass(ReqUpdateVideoClass request) {
        call(repository.updateVideoClass(request), updateVideoClassResponse::setValue);
    }

    public void deleteVideoClass(ReqDeleteClass request) {
        call(repository.deleteVideoClass(request), deleteClassResponse::setValue);
    }

    public void fetchVideoDetails(ReqVideoDetails request) {
        run(repository.fetchVideoDetails(request), videoDetails::setValue, true);
    }

    public void addVideoSection(ReqCreateVideoSection request) {
        call(repository.createVideoSection(request), createSectionResponse::setValue);
    }

    public void updateVideoSection(ReqUpdateVideoSection request) {
        call(repository.updateVideoSection(request), updateVideoSectionResponse::setValue);
    }

    public void deleteVideoSection(ReqDeleteSection request) {
        call(repository.deleteVideoSection(request), deleteSectionResponse::setValue);
    }

    public void fetchVideoLecturesList(ReqLecturesList request) {
        run(repository.fetchVideoLectures(request), videoLecturesList::setValue, true);
    }

    public void addVideoLecture(ReqAddLecture request) {
        call(repository.addVideoLecture(request), createLectureResponse::setValue);
    }

    public void updateVideoLecture(ReqUpdateLecture request) {
        call(repository.updateVideoLecture(request), updateLectureResponse::setValue);
    }

    public void deleteVideoLecture(ReqLectureDelete request) {
        call(repository.deleteVideoLecture(request), deleteLectureResponse::setValue);
    }

    public void fetchLectureLog(ReqFetchLectureLog request) {
        run(repository.fetchLectureLog(request), fetchLectureLogResponse::setValue, true);
    }

    /**
     * clear() disposes the current subscriptions but leaves the container usable, so later calls
     * still run. A request cleared before it finishes calls neither callback, so contentLoader can
     * stay true.
     */
    public void disposeElements() {
        disposables.clear();
    }

    @Override
    protected void onCleared() {
        // The same clear as disposeElements, run when the ViewModel is discarded.
        disposables.clear();
    }
}
