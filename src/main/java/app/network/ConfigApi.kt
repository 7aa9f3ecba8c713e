/*
 * Retrofit interface that fetches the config JSON, resolved against the client's base URL, as
 * ConfigResponses.
 */
package app.network

import app.config.model.ConfigResponses
import retrofit2.Call
import retrofit2.http.GET

interface ConfigApi {
    @GET("temp/app_config_Ad.json")
    fun getConfig(): Call<ConfigResponses>
}
