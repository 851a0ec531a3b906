/*
 * Key names for wallpaper list arguments, used by their constant names.
 */
package unnamed;

/** Argument keys of the wallpaper list; OPEN_ACTIVITES says whether a tap opens the viewer. */
public enum OpenActionType {
    OPEN_ACTIVITES
}
