/*
 * Filters the stored original batches by the search text and posts the matches to the displayed
 * batch list.
 */
package com.talnenia.connect.admin.views.parent.bulkupload.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun BulkUploadParentsViewModel.searchBatch(searchText: String) {
    viewModelScope.launch {
        if (searchText.isNotBlank()) {
            val filteredList = _originalBatchList.value.orEmpty().filter {
                // Case-insensitive substring match; batches with a null name never match.
                it.name?.lowercase()?.contains(searchText.lowercase()) == true
            }
            _batchList.postValue(filteredList)
        } else
            _batchList.postValue(_originalBatchList.value)
    }
}
