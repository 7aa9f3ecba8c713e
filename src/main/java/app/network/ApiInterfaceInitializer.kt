/*
 * Supplies ApiClient's lazy ConfigApi by building the shared Retrofit builder into an
 * implementation.
 */
package app.network

internal class ApiInterfaceInitializer : () -> ConfigApi {

    override fun invoke(): ConfigApi {
        return ApiClient.retrofitClient.build().create(ConfigApi::class.java)
    }
}
