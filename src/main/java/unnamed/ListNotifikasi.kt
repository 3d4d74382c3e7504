package unnamed

/**
 * type is the only Int field; the rest are non-null strings.
 */
data class ListNotifikasi(var id: String, var message: String, var date: String, var status: String, var type: Int)
