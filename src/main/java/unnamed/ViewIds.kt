/*
 * Lets code name ResourceIds as ViewIds; both are one type.
 */
package unnamed

typealias ViewIds = ResourceIds
