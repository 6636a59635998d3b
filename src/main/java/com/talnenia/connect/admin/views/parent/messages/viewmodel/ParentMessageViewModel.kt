/*
 * Runs the admin's four messaging calls: listing the inbox, loading one thread, replying and
 * starting a new thread, each through the shared load helper. Every call has its own response,
 * loader and error LiveData, so a screen can show progress and failure for one action without
 * mixing it with another. Success blocks only store the repository's result, and nothing here adds
 * a reply to an already loaded thread. All subscriptions share one CompositeDisposable that
 * disposeElements clears.
 */
package com.talnenia.connect.admin.views.parent.messages.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.parent.RespCreateNewParentMessage
import com.talnenia.connect.admin.model.parent.RespFetchAllParentMessages
import com.talnenia.connect.admin.model.parent.RespFetchParentMessageThread
import com.talnenia.connect.admin.model.parent.RespReplyToMessage
import com.talnenia.connect.admin.repository.AdminParentRepository
import com.talnenia.parentmodule.remote.repository.load
import io.reactivex.disposables.CompositeDisposable

/** The admin's conversations with parents: the inbox, a thread (or a sent report's), replies and new threads. */
class ParentMessageViewModel(private val repository: AdminParentRepository) : ViewModel() {
    private val compositeDisposable = CompositeDisposable()

    private val _allMessagesList = MutableLiveData<List<RespFetchAllParentMessages>>()
    val allMessagesList: LiveData<List<RespFetchAllParentMessages>> = _allMessagesList
    private val _fetchAllMessagesLoader = MutableLiveData<Boolean>()
    val fetchAllMessagesLoader: LiveData<Boolean> = _fetchAllMessagesLoader
    private val _fetchAllMessagesError = MutableLiveData<String>()
    val fetchAllMessagesError: LiveData<String> = _fetchAllMessagesError

    private val _fetchMessageThreadResponse = MutableLiveData<RespFetchParentMessageThread>()
    val fetchMessageThreadResponse: LiveData<RespFetchParentMessageThread> = _fetchMessageThreadResponse
    private val _fetchMessageThreadLoader = MutableLiveData<Boolean>()
    val fetchMessageThreadLoader: LiveData<Boolean> = _fetchMessageThreadLoader
    private val _fetchMessageThreadError = MutableLiveData<String>()
    val fetchMessageThreadError: LiveData<String> = _fetchMessageThreadError

    private val _replyToMessageResponse = MutableLiveData<RespReplyToMessage>()
    val replyToMessageResponse: LiveData<RespReplyToMessage> = _replyToMessageResponse
    private val _replyToMessageLoader = MutableLiveData<Boolean>()
    val replyToMessageLoader: LiveData<Boolean> = _replyToMessageLoader
    private val _replyToMessageError = MutableLiveData<String>()
    val replyToMessageError: LiveData<String> = _replyToMessageError

    private val _createNewMessageResponse = MutableLiveData<RespCreateNewParentMessage>()
    val createNewMessageResponse: LiveData<RespCreateNewParentMessage> = _createNewMessageResponse
    private val _createNewMessageLoader = MutableLiveData<Boolean>()
    val createNewMessageLoader: LiveData<Boolean> = _createNewMessageLoader
    private val _createNewMessageError = MutableLiveData<String>()
    val createNewMessageError: LiveData<String> = _createNewMessageError

    fun fetchAllMessages() = compositeDisposable.load(repository.fetchAllMessages(),
        _fetchAllMessagesLoader, _fetchAllMessagesError) { _allMessagesList.value = it }

    /**
     * isReport is passed through to the repository, so one method opens either a normal thread or
     * a sent report's thread. The result lands in the same LiveData either way.
     */
    fun fetchMessageThread(id: String, isReport: Boolean) = compositeDisposable.load(
        repository.fetchMessageThread(id, isReport), _fetchMessageThreadLoader, _fetchMessageThreadError) { _fetchMessageThreadResponse.value = it }

    fun replyToMessage(id: String, text: String) = compositeDisposable.load(repository.replyToMessage(id, text),
        _replyToMessageLoader, _replyToMessageError) { _replyToMessageResponse.value = it }

    /**
     * This call keeps holders separate from replyToMessage's, so a new thread and a reply can be
     * in flight at once without their loaders overwriting each other.
     */
    fun createNewMessage(message: String, receiverId: String) = compositeDisposable.load(
        repository.createNewMessage(message, receiverId), _createNewMessageLoader, _createNewMessageError) { _createNewMessageResponse.value = it }

    /**
     * Clearing stops pending results from reaching the LiveData but keeps the container usable for
     * later calls.
     */
    fun disposeElements() = compositeDisposable.clear()
}
