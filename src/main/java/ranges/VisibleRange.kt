package ranges

/** The adapter positions a list shows, [first] to [last] inclusive. */
data class VisibleRange(val first: Int, val last: Int) {

    /** Whether [position] is on screen. */
    operator fun contains(position: Int): Boolean = position in first..last
}
