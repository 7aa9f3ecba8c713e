package app.repository

import android.util.Log
import app.api.ApiClient
import app.api.ApiResult
import app.util.AppState
import com.ralvotor.newslens.models.NewsStoryData

class SearchResultsRepository {
     suspend fun fetchArticles(
        postId: String?,
        endpoint: String
    ): ApiResult<NewsStoryData>? {
        Log.d("SearchResults", "fetchArticles()")
        // An empty token skips the request and yields an error result; otherwise isEnabled chooses
        // fetchEnabledNews over fetchNews.
        // A failed request (no connection, bad answer) counts as a null response.
        val newsResponse: NewsStoryData? = try { if (AppState.token.length > 0 && AppState.isEnabled) {
            ApiClient.apiService().fetchEnabledNews(postId, endpoint, AppState.token)
        } else if (AppState.token.length > 0 && !AppState.isEnabled) {
            ApiClient.apiService().fetchNews(postId, endpoint, AppState.token)
        } else null } catch (e: Exception) { null }
        // A null response becomes an error with message "error" and no data.
        return newsResponse?.let { ApiResult.success(it) }
            ?: ApiResult.error(null, "error")


    }
    /**
     * Same token and isEnabled routing as fetchArticles, with the same endpoint calls.
     */
    suspend fun fetchPhotosData(
        postId: String?,
        endpoint: String
    ): ApiResult<NewsStoryData>? {
        // A failed request (no connection, bad answer) counts as a null response.
        val newsResponse: NewsStoryData? = try { if (AppState.token.length > 0 && AppState.isEnabled) {
            ApiClient.apiService().fetchEnabledNews(postId, endpoint, AppState.token)
        } else if (AppState.token.length > 0 && !AppState.isEnabled) {
            ApiClient.apiService().fetchNews(postId, endpoint, AppState.token)
        } else null } catch (e: Exception) { null }
        return newsResponse?.let { ApiResult.success(it) }
            ?: ApiResult.error(null, "error")


    }
    /**
     * Same token and isEnabled routing as fetchArticles, with the same endpoint calls.
     */
    suspend fun fetchVideosData(
        postId: String?,
        endpoint: String
    ): ApiResult<NewsStoryData>? {
        // A failed request (no connection, bad answer) counts as a null response.
        val newsResponse: NewsStoryData? = try { if (AppState.token.length > 0 && AppState.isEnabled) {
            ApiClient.apiService().fetchEnabledNews(postId, endpoint, AppState.token)
        } else if (AppState.token.length > 0 && !AppState.isEnabled) {
            ApiClient.apiService().fetchNews(postId, endpoint, AppState.token)
        } else null } catch (e: Exception) { null }
        return newsResponse?.let { ApiResult.success(it) }
            ?: ApiResult.error(null, "error")


    }
}
