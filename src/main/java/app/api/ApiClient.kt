/*
 * Holds one Retrofit implementation of ApiService. It is created lazily on the first apiService()
 * call, with an OkHttp client that carries a logging interceptor and a Gson converter that turns
 * the JSON replies into ApiService's return types. Later calls return that same instance.
 */
package app.api

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The NewsLens Retrofit service, built once on first use. */
object ApiClient {
    private const val BASE_URL = "https://api.newsapp.example/"

    private val service: ApiService by lazy {
        val client = OkHttpClient.Builder().addInterceptor(HttpLoggingInterceptor()).build()
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    fun apiService(): ApiService = service
}
