/*
 * Mutable pair of title and body strings, also named InfoTerkini.
 */
package unnamed

data class ListInfoTerkini(
    var title: String,
    var body: String
)

typealias InfoTerkini = ListInfoTerkini
