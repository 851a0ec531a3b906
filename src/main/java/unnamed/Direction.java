/*
 * A two-value enum whose index() is its ordinal.
 */
package unnamed;

/** Which of the two wallpaper lists scrolls faster; index() is its place in R.array.scrollFaster. */
public enum Direction {
    RIGHT, LEFT;

    public int index() {
        // RIGHT is 0 and LEFT is 1, so reordering the constants swaps which array entry each one
        // reads.
        return ordinal();
    }
}
