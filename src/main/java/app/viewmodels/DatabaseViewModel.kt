/*
 * View model built from an RWNewsLensDatabase and the Application. On construction it makes a
 * NewsLensRepository from the database's recent search DAO. Its factory passes both values through
 * to the constructor and rejects any other requested class with an exception.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.NewsLensRepository
import com.ralvotor.newslens.database.RWNewsLensDatabase

class DatabaseViewModel(private val database: RWNewsLensDatabase, application: Application) : AndroidViewModel(application) {
    init {
        val repository = NewsLensRepository(database.recentSearchDao())
        MutableLiveData(false)
    }
    class DatabaseViewModelFactory(private val database: RWNewsLensDatabase, private val application: Application):
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(DatabaseViewModel::class.java)) {
                // The unchecked cast holds because the class check above has passed.
                return DatabaseViewModel(database, application) as T
            }
            throw IllegalArgumentException("Unable to construct viewmodel")
        }
    }
}
