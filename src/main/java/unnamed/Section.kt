/*
 * Named section whose visibility flag starts true and can be toggled.
 */
package unnamed

class Section(val name: String) {
    var isVisible: Boolean = true
}
