/*
 * Holds nothing beyond the Application that AndroidViewModel keeps; its Factory lets a
 * ViewModelProvider build it with that Application.
 */
package app.news.lens.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** The view model bound to the story details layout (variable "viewModel"). */
class StoryDetailsViewModel(application: Application) : AndroidViewModel(application) {

    class Factory(private val application: Application) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom also accepts supertypes, so a request for ViewModel or
            // AndroidViewModel gets a StoryDetailsViewModel too; any unrelated class throws.
            if (modelClass.isAssignableFrom(StoryDetailsViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return StoryDetailsViewModel(application) as T
            }
            throw IllegalArgumentException("Unable to construct viewmodel")
        }
    }
}
