/*
 * Holds the recent-search list for the UI. It builds a repository from the database's DAO and
 * loads every search once, when the view model is constructed. Observers of recentSearches see no
 * value until that load finishes. The nested factory is what supplies the database and
 * Application, because the default provider cannot pass them.
 */
package com.ralvotor.newslens.ui.recentsearches

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ralvotor.newslens.database.RWNewsLensDatabase
import com.ralvotor.newslens.models.RecentSearch
import kotlinx.coroutines.launch

class RecentSearchesViewModel(
    db: RWNewsLensDatabase,
    application: Application
) : AndroidViewModel(application) {

    /* MEMBERS */
    private val database : RWNewsLensDatabase = db
    val repository: RecentSearchesRepository =
        RecentSearchesRepository(db.recentSearchDao())

    /**
     * Only this class writes the list; the UI gets the read-only LiveData view below.
     */
    private val mutableRecentSearches = MutableLiveData<List<RecentSearch>>()
    val recentSearches: LiveData<List<RecentSearch>>
        get() = mutableRecentSearches

    /* LIFECYCLE */
    init {
        viewModelScope.launch {
            // Assigning value directly is allowed here because viewModelScope dispatches on the
            // main thread.
            mutableRecentSearches.value = repository.loadRecentSearches()
        }
    }

    /* FACTORY */
    class RecentSearchesViewModelFactory(
        private val database: RWNewsLensDatabase,
        private val app: Application
    ) : ViewModelProvider.Factory {
        override
        fun<T: ViewModel> create(modelClass: Class<T>): T {
            // Requests for any other view model class fall through to the exception below.
            if (modelClass.isAssignableFrom(RecentSearchesViewModel::class.java))
                return RecentSearchesViewModel(database, app) as T

            throw IllegalArgumentException("Unable to construct viewmodel")
        }
    }
}
