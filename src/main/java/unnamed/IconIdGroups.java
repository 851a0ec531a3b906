package unnamed;

import com.weldelix.videomaker.slideshow.MusicVideo.R;

/**
 * Icons of the group and tool lists; the i-th icon goes with the i-th string of its array.
 */
public class IconIdGroups {

    /** Slideshow editor groups, in the order of R.array.video_groups. */
    public static final int[] GROUP_ICON_IDS = {
            R.drawable.ic_grp_add, R.drawable.ic_grp_duration, R.drawable.ic_grp_export,
            R.drawable.ic_grp_effect, R.drawable.ic_grp_filter, R.drawable.ic_grp_frame,
            R.drawable.ic_grp_theme, R.drawable.ic_grp_edit_image, R.drawable.ic_grp_music};

    /** Photo editor groups, R.array.groups. */
    public static final int[] PHOTO_GROUP_ICON_IDS = {
            R.drawable.ic_pe_background, R.drawable.ic_pe_frames, R.drawable.ic_pe_tools,
            R.drawable.ic_pe_styles, R.drawable.ic_pe_stickers, R.drawable.ic_pe_other};

    /** Photo editor tools, R.array.tools_fnc_groups_tools. */
    public static final int[] TOOL_ICON_IDS = {
            R.drawable.ic_pe_text, R.drawable.ic_pe_caption, R.drawable.ic_pe_paint,
            R.drawable.ic_pe_blur, R.drawable.ic_pe_margin, R.drawable.ic_pe_add_photo,
            R.drawable.ic_pe_rate};

    /** Photo editor frames, R.array.tools_fnc_groups_frames. */
    public static final int[] FRAME_ICON_IDS = {
            R.drawable.ic_pe_border, R.drawable.ic_pe_more_frames};

    /** Photo editor styles, R.array.tools_fnc_groups_styles. */
    public static final int[] STYLE_ICON_IDS = {
            R.drawable.ic_pe_effects, R.drawable.ic_pe_baby_display, R.drawable.ic_pe_baby_school,
            R.drawable.ic_pe_baby_other};

    /** Photo editor stickers, R.array.tools_fnc_groups_sticker. */
    public static final int[] STICKER_ICON_IDS = {
            R.drawable.ic_pe_hat, R.drawable.ic_pe_hair, R.drawable.ic_pe_glasses,
            R.drawable.ic_pe_beard, R.drawable.ic_pe_valentine, R.drawable.ic_pe_love,
            R.drawable.ic_pe_love_text, R.drawable.ic_pe_flower, R.drawable.ic_pe_troll_face,
            R.drawable.ic_pe_smileys, R.drawable.ic_pe_smileys_b, R.drawable.ic_pe_smileys_c,
            R.drawable.ic_pe_smileys_w, R.drawable.ic_pe_snowman, R.drawable.ic_pe_xmas_ball,
            R.drawable.ic_pe_xmas_tree, R.drawable.ic_pe_xmas_man, R.drawable.ic_pe_animal,
            R.drawable.ic_pe_panda, R.drawable.ic_pe_vehicle, R.drawable.ic_pe_monster};

    /** Photo editor others, R.array.tools_fnc_groups_others. */
    public static final int[] OTHER_ICON_IDS = {
            R.drawable.ic_pe_tree, R.drawable.ic_pe_chibi, R.drawable.ic_pe_halloween,
            R.drawable.ic_pe_trace};
}
