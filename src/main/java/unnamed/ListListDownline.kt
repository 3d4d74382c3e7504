/*
 * Non-null holder with the same eight fields as DownlineResponse.DownlineEntry; DownlineListItem
 * names this same type.
 */
package unnamed

// Model untuk item downline
data class ListListDownline(
    var noUrut: String,
    var kodeReseller: String,
    var namaReseller: String,
    var deposit: String,
    var rebat: String,
    var hutang: String,
    var point: String,
    var jmlDownline: String
)

typealias DownlineListItem = ListListDownline
