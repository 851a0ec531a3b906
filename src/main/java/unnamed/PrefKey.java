/*
 * Fixed key strings for the customize panel's stored values: three progress amounts and four
 * chosen list positions. Each constant's text is the stored key itself.
 */
package unnamed;

/** Keys of the customize panel's saved settings. */
public class PrefKey {
    public static final String GAP_PROGRESS = "gap_progress";
    public static final String SPEED_PROGRESS = "speed_progress";
    public static final String DIV_HEIGHT_PROGRESS = "div_height_progress";
    public static final String FILL_GAP_POSITION = "fill_gap_position";
    public static final String MANUAL_SCROLL_POSITION = "manual_scroll_position";
    public static final String AUTO_SCROLL_POSITION = "auto_scroll_position";
    public static final String DIVIDERS_POSITION = "dividers_position";
}
