/*
 * Lets a listener learn when a section is opened or closed.
 */
package unnamed

interface SectionStateChangeListener {
    /**
     * Called when a section header's toggle is switched: isOpen true shows the section's items.
     */
    fun onSectionStateChanged(section: Section, isOpen: Boolean)
}
