/*
 * Backs the viewer screen. It asks for search suggestions for an image URL, uploads an image file,
 * and saves entries to recent searches, all through one repository built on the database's
 * recent-search DAO. The two requests return LiveData that runs its work on the IO dispatcher.
 * That LiveData first emits a loading result, then either success with the repository's value or
 * an error with the exception's message. Saving runs in the view model's scope and reports no
 * result.
 */
package com.ralvotor.newslens.ui.viewer

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.repository.NewsLensRepository
import app.api.ApiResult
import com.ralvotor.newslens.database.RWNewsLensDatabase
import com.ralvotor.newslens.domains.search.RecentSearchDao
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ViewerViewModel(
    newsLensDb: RWNewsLensDatabase
    , application: Application
) :
    AndroidViewModel(application) {
    private val database: RWNewsLensDatabase = newsLensDb
    private var newsDao: RecentSearchDao = newsLensDb.recentSearchDao()
    private var repository: NewsLensRepository = NewsLensRepository(newsDao)

    /**
     * Each call returns a new LiveData whose block starts when it gets an active observer, so two
     * calls make two requests. The error message can be null if the exception has none.
     */
    fun fetchDataByImageUrl(
        imageUrl: String
    ) = liveData(Dispatchers.IO) {
        emit(ApiResult.loading(data = null))
        try {
            val userData = repository.searchSuggestions(imageUrl)
            emit(ApiResult.success(data = userData))
        } catch (exception: Exception) {
            emit(ApiResult.error(data = null, message = exception.localizedMessage))
        }
    }

    fun addToRecentSearches(
        fileUri: Uri, absolutePath: String, name: String, scannedFrom: String, data: String
    ) {
        // The launch is cancelled if the view model is cleared before it finishes.
        viewModelScope.launch {
            getRepository().addToRecentSearches(fileUri, absolutePath, name, scannedFrom, data)
        }
    }

    fun getRepository(): NewsLensRepository = repository

    fun sendFile(
        file: File?,
    ) = liveData(Dispatchers.IO) {
        emit(ApiResult.loading(data = null))
        try {
            val userData = getRepository().uploadImage(file)
            emit(ApiResult.success(data = userData))
        } catch (exception: Exception) {
            emit(ApiResult.error(data = null, message = exception.localizedMessage))
        }
    }

    class ViewerViewModelFactory(
        private val database: RWNewsLensDatabase,
        private val app: Application
    ) : ViewModelProvider.Factory {
        /**
         * A request for any other class throws IllegalArgumentException.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(ViewerViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return ViewerViewModel(database, app) as T
            }
            throw IllegalArgumentException("Unable to construct viewmodel")
        }
    }
}
