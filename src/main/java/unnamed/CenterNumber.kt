/*
 * Holds one read-only operator string and has no behaviour of its own.
 */
package unnamed

class CenterNumber(val operator: String)
