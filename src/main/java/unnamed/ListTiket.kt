/*
 * Non-null counterpart of TicketHistoryEntry's six fields, also named TicketItem.
 */
package unnamed

data class ListTiket(
    var noUrut: String,
    var tglPesan: String,
    var tglKonfirmasi: String,
    var msisdn: String,
    var tiket: String,
    var status: String
)

typealias TicketItem = ListTiket
