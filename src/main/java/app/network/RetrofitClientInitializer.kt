/*
 * Creates the Retrofit builder that ApiClient keeps lazily. It carries an OkHttp client with a
 * logging interceptor, a base URL and Gson conversion.
 */
package app.network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class RetrofitClientInitializer : () -> Retrofit.Builder {
    override fun invoke(): Retrofit.Builder {

        // Logging interceptor with its default level
        val loggingInterceptor = HttpLoggingInterceptor()
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.addInterceptor(loggingInterceptor)


        val builder = Retrofit.Builder()

        builder.baseUrl("https://cdn.example/apps-apk/").client(clientBuilder.build())
            .addConverterFactory(
                GsonConverterFactory.create()
            )
        // Returned unbuilt; ApiInterfaceInitializer calls build() when it creates the API.
        return builder
    }
}
