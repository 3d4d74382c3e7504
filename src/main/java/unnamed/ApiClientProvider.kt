/*
 * Builds Retrofit services for one of two base URLs taken from ApiEndpoints. Each uses its own
 * OkHttp client with 30-second connect, read and write timeouts, and a Gson converter. Every call
 * builds a new client and Retrofit instance, so nothing is cached between calls. A change to
 * either endpoint URL takes effect on the next call.
 */
package unnamed

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClientProvider {

    /**
     * Main API service with primary server
     */
    fun getApiService(): ApiService = createRetrofit().create(ApiService::class.java)

    /**
     * API service with secondary server
     */
    fun getBackupApiService(): ApiService = createBackupRetrofit().create(ApiService::class.java)

    /**
     * Create Retrofit instance with primary endpoint
     */
    fun createRetrofit(): Retrofit {
        val client = OkHttpClient.Builder().apply {
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)

        }.build()

        return Retrofit.Builder().apply {
            // The URL is read when this instance is built. Retrofit rejects a base URL whose path
            // does not end in a slash.
            baseUrl(ApiEndpoints.primaryBaseUrl)
            client(client)
            addConverterFactory(GsonConverterFactory.create())
        }.build()
    }

    /**
     * Create Retrofit instance with secondary endpoint
     */
    fun createBackupRetrofit(): Retrofit {
        val client = OkHttpClient.Builder().apply {
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
        }.build()

        return Retrofit.Builder().apply {
            baseUrl(ApiEndpoints.secondaryBaseUrl)
            client(client)
            addConverterFactory(GsonConverterFactory.create())
        }.build()
    }
}
