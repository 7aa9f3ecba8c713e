/*
 * Holds the shared Retrofit builder and the config API, each created lazily on first access.
 */
package app.network

import retrofit2.Retrofit

object ApiClient {

    val retrofitClient: Retrofit.Builder by lazy(RetrofitClientInitializer())
    val apiInterface: ConfigApi by lazy(ApiInterfaceInitializer())
}
