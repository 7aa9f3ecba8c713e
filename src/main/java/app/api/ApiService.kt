package app.api

import com.ralvotor.newslens.models.NewsStoryData
import lib.data.json.JsonResponse
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/** The NewsLens server: entities in an image, and the stories related to chosen entities. */
interface ApiService {
    /** Uploads an image (form field "imagefile") and answers with the entities found in it. */
    @Multipart
    @POST("v1/newslens/upload")
    suspend fun uploadImage(@Part image: MultipartBody.Part): JsonResponse?

    /** The entities found in the image at a URL. */
    @GET("v1/newslens/search")
    suspend fun searchSuggestions(@Query("image_url") imageUrl: String?): JsonResponse?

    /**
     * Stories of one kind (postId: "news", "photos" or "videos") related to the entities in
     * endpoint (the NewsLensData JSON).
     */
    @FormUrlEncoded
    @POST("v1/newslens/stories/{type}")
    suspend fun fetchEnabledNews(
        @Path("type") postId: String?,
        @Field("json") endpoint: String,
        @Header("Authorization") token: String
    ): NewsStoryData?

    /** As fetchEnabledNews, from the plain news feed (no enabled-story filter). */
    @FormUrlEncoded
    @POST("v1/newslens/news/{type}")
    suspend fun fetchNews(
        @Path("type") postId: String?,
        @Field("json") endpoint: String,
        @Header("Authorization") token: String
    ): NewsStoryData?
}
