/*
 * Fetches news, video and photo results for one query string and exposes each result as LiveData.
 * fetchData starts three coroutines in viewModelScope, one per SearchResultsRepository call, and
 * each posts its ApiResult to its own MutableLiveData. Callers observe through the getters, which
 * return read-only LiveData views of those same objects.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.api.ApiResult
import app.repository.SearchResultsRepository
import com.ralvotor.newslens.models.NewsStoryData
import kotlinx.coroutines.launch

class SearchResultsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created per view model instance, so each instance has its own repository.
     */
    private val repository = SearchResultsRepository()

    class SearchResultsViewModelFactory(private val application: Application) :
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(SearchResultsViewModel::class.java)) {
                return SearchResultsViewModel(application) as T
            }
            throw IllegalArgumentException("Unable to construct viewmodel")
        }
    }

    private val newsResults = MutableLiveData<ApiResult<NewsStoryData>>()
    private val newsResultsLive: LiveData<ApiResult<NewsStoryData>> = newsResults

    private val videosResults = MutableLiveData<ApiResult<NewsStoryData>>()
    private val videosResultsLive: LiveData<ApiResult<NewsStoryData>> = videosResults

    private val photosResults = MutableLiveData<ApiResult<NewsStoryData>>()
    private val photosResultsLive: LiveData<ApiResult<NewsStoryData>> = photosResults





    fun fetchData(imageResult: String) {

        // The three launches run independently in viewModelScope, so results can arrive in any
        // order, and all of them are cancelled when the view model is cleared.
        viewModelScope.launch {
            val newsResponse = repository.fetchArticles("news",imageResult)

            // postValue hands the value to the main thread; if several posts land before it runs,
            // observers see only the latest.
            newsResults.postValue(newsResponse)
        }
        viewModelScope.launch {
            val videosResponse = repository.fetchVideosData("videos",imageResult)

            videosResults.postValue(videosResponse)
        }
        viewModelScope.launch {
            val photosResponse = repository.fetchPhotosData("photos",imageResult)

            photosResults.postValue(photosResponse)
        }


    }


    fun getNewsLiveData(): LiveData<ApiResult<NewsStoryData>> {
        return newsResultsLive
    }

    fun getVideosLiveData(): LiveData<ApiResult<NewsStoryData>> {
        return videosResultsLive
    }

    fun getPhotosLiveData(): LiveData<ApiResult<NewsStoryData>> {
        return photosResultsLive
    }



}
