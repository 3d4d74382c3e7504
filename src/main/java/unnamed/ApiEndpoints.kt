/*
 * Holds the two mutable base URLs that ApiClientProvider reads, plus a shared default Gson
 * instance.
 */
package unnamed

import com.google.gson.GsonBuilder

interface ApiEndpoints {
    companion object {
        var primaryBaseUrl: String = "https://api1.reload.example:32404/server/"
        var secondaryBaseUrl: String = "https://203.0.113.10:3000/"

        val gson = GsonBuilder().create()
    }
}
