/*
 * Tags of the two fragments on the wallpaper screen.
 */
package unnamed;

/** Fragments of the wallpaper screen; the name is the fragment's tag. */
public enum FragmentType {
    LIST_BUDDIES, CUSTOMIZE
}
