/*
 * Wraps the recent-search table and the remote API: a recent search is stored as a RecentSearch
 * row stamped with the current time, while image upload and search suggestions go straight to
 * ApiClient's service. The class holds no state beyond the DAO it is given.
 */
package app.repository

import android.net.Uri
import app.api.ApiClient
import com.ralvotor.newslens.domains.search.RecentSearchDao
import com.ralvotor.newslens.models.RecentSearch
import lib.data.json.JsonResponse
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class NewsLensRepository(private val recentSearchesDao:RecentSearchDao) {
    private val TAG = NewsLensRepository::class.java.simpleName

    /**
     * The Uri is stored in its string form, and the timestamp is taken at insert time in epoch
     * milliseconds.
     */
    suspend fun addToRecentSearches(uri:Uri, entity:String, entityImage:String, entityType:String, entityType2:String) {
        recentSearchesDao.insert(
            RecentSearch(
                uri=uri.toString(),
                entity = entity,
                entityImage = entityImage,
                entityType = entityType,
                entityType2 = entityType2,
                timestamp = System.currentTimeMillis()
            )
        )
        clearRecentSearches()
    }

    suspend fun clearRecentSearches() {
        // Currently a no-op.
    }

    suspend fun uploadImage(file:File?): JsonResponse? {
        if (file != null) {
            val photoBody = file.asRequestBody("image/*".toMediaTypeOrNull())
            val imagePart = MultipartBody.Part.createFormData(
                "imagefile",
                file.name,
                photoBody
            )
            return ApiClient.apiService().uploadImage(imagePart)
        }
        return null
    }
    suspend fun searchSuggestions(query: String?): JsonResponse? {
        return ApiClient.apiService().searchSuggestions(query)
    }
}
