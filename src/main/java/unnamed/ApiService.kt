/*
 * Retrofit turns these declarations into HTTP calls. Each method returns a Call that has not run
 * yet, and its @Field arguments are form-encoded into the POST body. Methods that share a script
 * and a set of fields differ only in the type the converter parses the reply into. A caller
 * therefore picks a method by the reply it expects, while the token decides what the server does.
 * A form-encoded Retrofit method needs at least one @Field, and every method here has one.
 */
package unnamed

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The reseller server's HTTP protocol. Every call posts the form fields app ("tsreload"), type
 * ("apk", "type0".."type3" or "") and token to the server script: api1.php on the primary base
 * URL, api2.php (account registration) on the secondary one. The token is Cipher.encrypt of the
 * plain command text, which starts with the command prefix (ApiConstants.ApiPaths) that the
 * server answers by; so the method names below only tell the reply type the caller reads.
 */
interface ApiService {
    @FormUrlEncoded @POST("api1.php")
    fun fetchResellerInfo(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<ResellerResponse>

    /**
     * Sends only the token, with no app or type field, and reads the reply as
     * ResellerInfoResponse.
     */
    @FormUrlEncoded @POST("api1.php")
    fun getResellerInfo(@Field("token") token: String): Call<ResellerInfoResponse>

    @FormUrlEncoded @POST("api1.php")
    fun fetchConfig(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<ConfigResponse>

    @FormUrlEncoded @POST("api1.php")
    fun postToken(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<ConfigResponse>

    /**
     * The reply type is marked nullable, so Kotlin callers must deal with a null body.
     */
    @FormUrlEncoded @POST("api1.php")
    fun verifyToken(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<ConfigResponse?>

    @FormUrlEncoded @POST("api1.php")
    fun checkRegistration(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<FormatListResponse>

    @FormUrlEncoded @POST("api1.php")
    fun requestOtp(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<OtpResponse>

    @FormUrlEncoded @POST("api1.php")
    fun getPromo(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<ResellerInfoResponse>

    @FormUrlEncoded @POST("api1.php")
    fun fetchLatestInfo(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<ResellerResponse>

    /**
     * Also sends only the token; its reply is read as InfoTerkiniResponse.
     */
    @FormUrlEncoded @POST("api1.php")
    fun getBanners(@Field("token") token: String): Call<InfoTerkiniResponse>

    @FormUrlEncoded @POST("api1.php")
    fun getInfoTerkini(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<PhoneListResponse>

    @FormUrlEncoded @POST("api1.php")
    fun getMenu(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<ProductResponse>

    /**
     * getProducts, getProductList and priceList make the same request and expect the same reply
     * type, so any of them can carry a given command.
     */
    @FormUrlEncoded @POST("api1.php")
    fun getProducts(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<ProductListResponse>

    @FormUrlEncoded @POST("api1.php")
    fun getProductList(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<ProductListResponse>

    @FormUrlEncoded @POST("api1.php")
    fun priceList(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<ProductListResponse>

    /**
     * postTransaction, getTransactionPage and transaksi likewise share one request shape and reply
     * type.
     */
    @FormUrlEncoded @POST("api1.php")
    fun postTransaction(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<TransactionPageResponse>

    @FormUrlEncoded @POST("api1.php")
    fun getTransactionPage(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<TransactionPageResponse>

    @FormUrlEncoded @POST("api1.php")
    fun transaksi(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<TransactionPageResponse>

    @FormUrlEncoded @POST("api1.php")
    fun getDepositPage(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<DepositPageResponse>

    @FormUrlEncoded @POST("api1.php")
    fun history(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<HistoryResponse>

    @FormUrlEncoded @POST("api1.php")
    fun postRequest(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<TicketHistoryResponse>

    /**
     * fetchDownlines and downline are interchangeable in the same way.
     */
    @FormUrlEncoded @POST("api1.php")
    fun fetchDownlines(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<DownlineResponse>

    @FormUrlEncoded @POST("api1.php")
    fun downline(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<DownlineResponse>

    /**
     * With Call<Any> the converter produces an untyped value, so callers of sendToken and
     * checkToken get no typed reply fields.
     */
    @FormUrlEncoded @POST("api1.php")
    fun sendToken(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<Any>

    @FormUrlEncoded @POST("api1.php")
    fun checkToken(@Field("app") app: String, @Field("type") type: String, @Field("token") token: String): Call<Any>

    /**
     * Secondary server: creates (or finds) the XMPP account user_phone@<server>.chat.example of
     * the reseller; the fields go in plain text. The reply's action is "regnew" or "regada" with
     * the account's password as message, or "regfiled".
     */
    @FormUrlEncoded @POST("api2.php")
    fun register(
        @Field("user") user: String,
        @Field("name") name: String,
        @Field("server") server: String,
        @Field("hp") phone: String,
        @Field("app") app: String,
        @Field("key") key: String
    ): Call<ConfigResponse?>
}
