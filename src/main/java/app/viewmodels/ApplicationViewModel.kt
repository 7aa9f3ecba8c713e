/*
 * Android view model with no state of its own, plus the factory that ViewModelProvider uses to
 * pass it the Application.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ApplicationViewModel(application: Application) : AndroidViewModel(application) {
    class ApplicationViewModelFactory(private val application: Application):
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(ApplicationViewModel::class.java)) {
                return ApplicationViewModel(application) as T
            }
            // Reached for any requested class not assignable from ApplicationViewModel.
            throw IllegalArgumentException("Unable to construct viewmodel")
        }
    }

}
