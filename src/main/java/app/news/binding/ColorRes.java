/*
 * Holds integer ids for color resources as static constants, one per name, so other code can refer
 * to a color by field instead of by a raw number. Every field but error_text_color is a
 * compile-time constant written inline; error_text_color is a blank final set in the static
 * initializer, so its value is fixed only when the class initializes. Every value shares the upper
 * half 0x7f06, and the values rise strictly in the order the fields are listed, with gaps between
 * some of them.
 */
package app.news.binding;

/**
 * final keeps the class from being extended, and every field is static, so callers read values as
 * ColorRes.name and never need an instance.
 */
public final class ColorRes {
    /**
     * Because this is a static final int with a constant initializer, javac copies 0x7f06000a into
     * any class that reads it. Changing a value here has no effect on those classes until they are
     * compiled again. The same holds for every field here except error_text_color.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f06000a;
    public static final int abc_background_cache_hint_selector_material_light = 0x7f06000b;
    public static final int abc_btn_colored_borderless_text_material = 0x7f06000c;
    public static final int abc_btn_colored_text_material = 0x7f06000d;
    public static final int abc_color_highlight_material = 0x7f06000e;
    public static final int abc_decor_view_status_guard = 0x7f06000f;
    public static final int abc_decor_view_status_guard_light = 0x7f060010;
    /**
     * Where a name ending _dark has a twin ending _light, the _dark id is one below the _light id,
     * as with 0x7f060011 and 0x7f060012 here. This comes from how the values are laid out and is
     * not a rule the class enforces, so look each one up by name rather than adding 1.
     */
    public static final int abc_hint_foreground_material_dark = 0x7f060011;
    public static final int abc_hint_foreground_material_light = 0x7f060012;
    public static final int abc_primary_text_disable_only_material_dark = 0x7f060013;
    public static final int abc_primary_text_disable_only_material_light = 0x7f060014;
    public static final int abc_primary_text_material_dark = 0x7f060015;
    public static final int abc_primary_text_material_light = 0x7f060016;
    public static final int abc_search_url_text = 0x7f060017;
    public static final int abc_search_url_text_normal = 0x7f060018;
    public static final int abc_search_url_text_pressed = 0x7f060019;
    public static final int abc_search_url_text_selected = 0x7f06001a;
    public static final int abc_secondary_text_material_dark = 0x7f06001b;
    public static final int abc_secondary_text_material_light = 0x7f06001c;
    public static final int abc_tint_btn_checkable = 0x7f06001d;
    public static final int abc_tint_default = 0x7f06001e;
    public static final int abc_tint_edittext = 0x7f06001f;
    public static final int abc_tint_seek_thumb = 0x7f060020;
    public static final int abc_tint_spinner = 0x7f060021;
    public static final int abc_tint_switch_track = 0x7f060022;
    public static final int accent_material_dark = 0x7f060023;
    public static final int accent_material_light = 0x7f060024;
    /**
     * Ids are not dense: accent_material_light is 0x7f060024 and this field is 0x7f060026, so
     * 0x7f060025 belongs to no field here. Stepping from one id to the next by adding 1, or
     * counting fields from the width of a range, gives wrong results.
     */
    public static final int androidx_core_ripple_material_light = 0x7f060026;
    public static final int androidx_core_secondary_text_default_material_light = 0x7f060027;
    public static final int background_floating_material_dark = 0x7f06002d;
    public static final int background_floating_material_light = 0x7f06002e;
    public static final int background_grey = 0x7f06002f;
    public static final int background_material_dark = 0x7f060030;
    public static final int background_material_light = 0x7f060031;
    public static final int black = 0x7f060033;
    public static final int bright_foreground_disabled_material_dark = 0x7f060036;
    public static final int bright_foreground_disabled_material_light = 0x7f060037;
    public static final int bright_foreground_inverse_material_dark = 0x7f060038;
    public static final int bright_foreground_inverse_material_light = 0x7f060039;
    public static final int bright_foreground_material_dark = 0x7f06003a;
    public static final int bright_foreground_material_light = 0x7f06003b;
    public static final int button_material_dark = 0x7f060040;
    public static final int button_material_light = 0x7f060041;
    public static final int cardview_dark_background = 0x7f060045;
    public static final int cardview_light_background = 0x7f060046;
    public static final int cardview_shadow_end_color = 0x7f060047;
    public static final int cardview_shadow_start_color = 0x7f060048;
    public static final int checkbox_themeable_attribute_color = 0x7f060049;
    public static final int colorAccent = 0x7f06004a;
    public static final int colorOnPrimary = 0x7f06004f;
    public static final int colorOnSecondary = 0x7f060050;
    public static final int colorPrimary = 0x7f060051;
    public static final int colorPrimaryDark = 0x7f060052;
    public static final int colorPrimaryVarient = 0x7f060053;
    public static final int colorSecondary = 0x7f060054;
    public static final int colorSecondaryDark = 0x7f060055;
    public static final int colorSecondaryVarient = 0x7f060056;
    public static final int design_bottom_navigation_shadow_color = 0x7f060077;
    public static final int design_box_stroke_color = 0x7f060078;
    /**
     * The design_dark_default_color_ fields run from 0x7f060079 to 0x7f060085, 13 fields, and the
     * design_default_color_ fields run from 0x7f060086 to 0x7f060092, also 13, with the same
     * suffixes in the same order. So each dark entry sits exactly 13 ids below its counterpart,
     * though nothing here depends on that.
     */
    public static final int design_dark_default_color_background = 0x7f060079;
    public static final int design_dark_default_color_error = 0x7f06007a;
    public static final int design_dark_default_color_on_background = 0x7f06007b;
    public static final int design_dark_default_color_on_error = 0x7f06007c;
    public static final int design_dark_default_color_on_primary = 0x7f06007d;
    public static final int design_dark_default_color_on_secondary = 0x7f06007e;
    public static final int design_dark_default_color_on_surface = 0x7f06007f;
    public static final int design_dark_default_color_primary = 0x7f060080;
    public static final int design_dark_default_color_primary_dark = 0x7f060081;
    public static final int design_dark_default_color_primary_variant = 0x7f060082;
    public static final int design_dark_default_color_secondary = 0x7f060083;
    public static final int design_dark_default_color_secondary_variant = 0x7f060084;
    public static final int design_dark_default_color_surface = 0x7f060085;
    public static final int design_default_color_background = 0x7f060086;
    public static final int design_default_color_error = 0x7f060087;
    public static final int design_default_color_on_background = 0x7f060088;
    public static final int design_default_color_on_error = 0x7f060089;
    public static final int design_default_color_on_primary = 0x7f06008a;
    public static final int design_default_color_on_secondary = 0x7f06008b;
    public static final int design_default_color_on_surface = 0x7f06008c;
    public static final int design_default_color_primary = 0x7f06008d;
    public static final int design_default_color_primary_dark = 0x7f06008e;
    public static final int design_default_color_primary_variant = 0x7f06008f;
    public static final int design_default_color_secondary = 0x7f060090;
    public static final int design_default_color_secondary_variant = 0x7f060091;
    public static final int design_default_color_surface = 0x7f060092;
    public static final int design_error = 0x7f060093;
    public static final int design_fab_shadow_end_color = 0x7f060094;
    public static final int design_fab_shadow_mid_color = 0x7f060095;
    public static final int design_fab_shadow_start_color = 0x7f060096;
    public static final int design_fab_stroke_end_inner_color = 0x7f060097;
    public static final int design_fab_stroke_end_outer_color = 0x7f060098;
    public static final int design_fab_stroke_top_inner_color = 0x7f060099;
    public static final int design_fab_stroke_top_outer_color = 0x7f06009a;
    public static final int design_icon_tint = 0x7f06009b;
    public static final int design_snackbar_background_color = 0x7f06009c;
    public static final int dim_foreground_disabled_material_dark = 0x7f06009d;
    public static final int dim_foreground_disabled_material_light = 0x7f06009e;
    public static final int dim_foreground_material_dark = 0x7f06009f;
    public static final int dim_foreground_material_light = 0x7f0600a0;
    public static final int error_color_material_dark = 0x7f0600a1;
    public static final int error_color_material_light = 0x7f0600a2;
    /**
     * Declared without a value and assigned exactly once in the static block. That makes it not a
     * compile-time constant, so it cannot be a switch case label or an annotation value. Callers
     * also read it from this class at run time instead of carrying a copied number.
     */
    public static final int error_text_color;
    /**
     * The value given to error_text_color in the static block, 0x7f0600a3, falls between
     * error_color_material_light at 0x7f0600a2 and this field at 0x7f0600a4, so the listed order
     * still tracks the numeric order.
     */
    public static final int exo_black_opacity_30 = 0x7f0600a4;
    public static final int exo_black_opacity_70 = 0x7f0600a5;
    public static final int exo_bottom_bar_background = 0x7f0600a6;
    public static final int exo_edit_mode_background_color = 0x7f0600a7;
    public static final int exo_error_message_background_color = 0x7f0600a8;
    public static final int exo_gray = 0x7f0600a9;
    public static final int exo_gray_ripple = 0x7f0600aa;
    public static final int exo_styled_error_message_background = 0x7f0600ab;
    public static final int exo_white = 0x7f0600ac;
    public static final int exo_white_opacity_70 = 0x7f0600ad;
    public static final int foreground_material_dark = 0x7f0600ae;
    public static final int foreground_material_light = 0x7f0600af;
    public static final int gallery_icon_background = 0x7f0600b0;
    public static final int highlighted_text_material_dark = 0x7f0600b4;
    public static final int highlighted_text_material_light = 0x7f0600b5;
    public static final int icActive = 0x7f0600b6;
    public static final int icFocused = 0x7f0600b7;
    public static final int icPressed = 0x7f0600b8;
    /**
     * The values jump from 0x7f0600b8 for icPressed to 0x7f0601f8 here, a difference of 0x140
     * (320). This is the widest gap between neighbouring fields in the class.
     */
    public static final int material_blue_grey_800 = 0x7f0601f8;
    public static final int material_blue_grey_900 = 0x7f0601f9;
    public static final int material_blue_grey_950 = 0x7f0601fa;
    public static final int material_deep_teal_200 = 0x7f0601fc;
    public static final int material_deep_teal_500 = 0x7f0601fd;
    public static final int material_grey_100 = 0x7f060240;
    public static final int material_grey_300 = 0x7f060241;
    public static final int material_grey_50 = 0x7f060242;
    public static final int material_grey_600 = 0x7f060243;
    public static final int material_grey_800 = 0x7f060244;
    public static final int material_grey_850 = 0x7f060245;
    public static final int material_grey_900 = 0x7f060246;
    public static final int material_on_background_disabled = 0x7f06024b;
    public static final int material_on_background_emphasis_high_type = 0x7f06024c;
    public static final int material_on_background_emphasis_medium = 0x7f06024d;
    public static final int material_on_primary_disabled = 0x7f06024e;
    public static final int material_on_primary_emphasis_high_type = 0x7f06024f;
    public static final int material_on_primary_emphasis_medium = 0x7f060250;
    public static final int material_on_surface_disabled = 0x7f060251;
    public static final int material_on_surface_emphasis_high_type = 0x7f060252;
    public static final int material_on_surface_emphasis_medium = 0x7f060253;
    public static final int material_on_surface_stroke = 0x7f060254;
    public static final int material_slider_active_tick_marks_color = 0x7f060255;
    public static final int material_slider_active_track_color = 0x7f060256;
    public static final int material_slider_halo_color = 0x7f060257;
    public static final int material_slider_inactive_tick_marks_color = 0x7f060258;
    public static final int material_slider_inactive_track_color = 0x7f060259;
    public static final int material_slider_thumb_color = 0x7f06025a;
    public static final int mtrl_btn_bg_color_selector = 0x7f060260;
    public static final int mtrl_btn_ripple_color = 0x7f060261;
    public static final int mtrl_btn_stroke_color_selector = 0x7f060262;
    public static final int mtrl_btn_text_btn_bg_color_selector = 0x7f060263;
    public static final int mtrl_btn_text_btn_ripple_color = 0x7f060264;
    public static final int mtrl_btn_text_color_disabled = 0x7f060265;
    public static final int mtrl_btn_text_color_selector = 0x7f060266;
    public static final int mtrl_btn_transparent_bg_color = 0x7f060267;
    public static final int mtrl_calendar_item_stroke_color = 0x7f060268;
    public static final int mtrl_calendar_selected_range = 0x7f060269;
    public static final int mtrl_card_view_foreground = 0x7f06026a;
    public static final int mtrl_card_view_ripple = 0x7f06026b;
    public static final int mtrl_chip_background_color = 0x7f06026c;
    public static final int mtrl_chip_close_icon_tint = 0x7f06026d;
    public static final int mtrl_chip_surface_color = 0x7f06026e;
    public static final int mtrl_chip_text_color = 0x7f06026f;
    public static final int mtrl_choice_chip_background_color = 0x7f060270;
    public static final int mtrl_choice_chip_ripple_color = 0x7f060271;
    public static final int mtrl_choice_chip_text_color = 0x7f060272;
    public static final int mtrl_error = 0x7f060273;
    public static final int mtrl_fab_bg_color_selector = 0x7f060274;
    public static final int mtrl_fab_icon_text_color_selector = 0x7f060275;
    public static final int mtrl_fab_ripple_color = 0x7f060276;
    public static final int mtrl_filled_background_color = 0x7f060277;
    public static final int mtrl_filled_icon_tint = 0x7f060278;
    public static final int mtrl_filled_stroke_color = 0x7f060279;
    public static final int mtrl_indicator_text_color = 0x7f06027a;
    public static final int mtrl_navigation_item_background_color = 0x7f06027f;
    public static final int mtrl_navigation_item_icon_tint = 0x7f060280;
    public static final int mtrl_navigation_item_text_color = 0x7f060281;
    public static final int mtrl_on_primary_text_btn_text_color_selector = 0x7f060282;
    public static final int mtrl_outlined_icon_tint = 0x7f060284;
    public static final int mtrl_outlined_stroke_color = 0x7f060285;
    public static final int mtrl_popupmenu_overlay_color = 0x7f060286;
    public static final int mtrl_scrim_color = 0x7f060287;
    public static final int mtrl_tabs_colored_ripple_color = 0x7f060288;
    public static final int mtrl_tabs_icon_color_selector = 0x7f060289;
    public static final int mtrl_tabs_icon_color_selector_colored = 0x7f06028a;
    public static final int mtrl_tabs_legacy_text_color_selector = 0x7f06028b;
    public static final int mtrl_tabs_ripple_color = 0x7f06028c;
    public static final int mtrl_text_btn_text_color_selector = 0x7f06028d;
    public static final int mtrl_textinput_default_box_stroke_color = 0x7f06028e;
    public static final int mtrl_textinput_disabled_color = 0x7f06028f;
    public static final int mtrl_textinput_filled_box_default_background_color = 0x7f060290;
    public static final int mtrl_textinput_focused_box_stroke_color = 0x7f060291;
    public static final int mtrl_textinput_hovered_box_stroke_color = 0x7f060292;
    public static final int news_story_title_text_color = 0x7f060293;
    public static final int notification_action_color_filter = 0x7f060294;
    public static final int notification_icon_bg_color = 0x7f060295;
    public static final int notification_material_background_media_default_color = 0x7f060296;
    public static final int primary_dark_material_dark = 0x7f060299;
    public static final int primary_dark_material_light = 0x7f06029a;
    public static final int primary_material_dark = 0x7f06029b;
    public static final int primary_material_light = 0x7f06029c;
    public static final int primary_text_default_material_dark = 0x7f06029d;
    public static final int primary_text_default_material_light = 0x7f06029e;
    public static final int primary_text_disabled_material_dark = 0x7f06029f;
    public static final int primary_text_disabled_material_light = 0x7f0602a0;
    public static final int radiobutton_themeable_attribute_color = 0x7f0602a4;
    public static final int ripple_material_dark = 0x7f0602a5;
    public static final int ripple_material_light = 0x7f0602a6;
    public static final int search_results_item_text_color = 0x7f0602a7;
    public static final int secondary_text_default_material_dark = 0x7f0602a8;
    public static final int secondary_text_default_material_light = 0x7f0602a9;
    public static final int secondary_text_disabled_material_dark = 0x7f0602aa;
    public static final int secondary_text_disabled_material_light = 0x7f0602ab;
    public static final int switch_thumb_disabled_material_dark = 0x7f0602b1;
    public static final int switch_thumb_disabled_material_light = 0x7f0602b2;
    public static final int switch_thumb_material_dark = 0x7f0602b3;
    public static final int switch_thumb_material_light = 0x7f0602b4;
    public static final int switch_thumb_normal_material_dark = 0x7f0602b5;
    public static final int switch_thumb_normal_material_light = 0x7f0602b6;
    public static final int test_mtrl_calendar_day = 0x7f0602bd;
    public static final int test_mtrl_calendar_day_selected = 0x7f0602be;
    public static final int text_black = 0x7f0602bf;
    public static final int text_light = 0x7f0602c3;
    public static final int tooltip_background_dark = 0x7f0602c9;
    public static final int tooltip_background_light = 0x7f0602ca;
    /**
     * The ucrop_ fields form one unbroken run from 0x7f0602cb to 0x7f0602e3: 25 fields whose
     * values differ by exactly 1 each.
     */
    public static final int ucrop_color_active_aspect_ratio = 0x7f0602cb;
    public static final int ucrop_color_active_controls_color = 0x7f0602cc;
    public static final int ucrop_color_black = 0x7f0602cd;
    public static final int ucrop_color_blaze_orange = 0x7f0602ce;
    public static final int ucrop_color_crop_background = 0x7f0602cf;
    public static final int ucrop_color_default_crop_frame = 0x7f0602d0;
    public static final int ucrop_color_default_crop_grid = 0x7f0602d1;
    public static final int ucrop_color_default_dimmed = 0x7f0602d2;
    public static final int ucrop_color_default_logo = 0x7f0602d3;
    public static final int ucrop_color_ebony_clay = 0x7f0602d4;
    public static final int ucrop_color_heather = 0x7f0602d5;
    public static final int ucrop_color_inactive_aspect_ratio = 0x7f0602d6;
    public static final int ucrop_color_inactive_controls_color = 0x7f0602d7;
    public static final int ucrop_color_progress_wheel_line = 0x7f0602d8;
    public static final int ucrop_color_statusbar = 0x7f0602d9;
    public static final int ucrop_color_toolbar = 0x7f0602da;
    public static final int ucrop_color_toolbar_widget = 0x7f0602db;
    public static final int ucrop_color_white = 0x7f0602dc;
    public static final int ucrop_color_widget = 0x7f0602dd;
    public static final int ucrop_color_widget_active = 0x7f0602de;
    public static final int ucrop_color_widget_background = 0x7f0602df;
    public static final int ucrop_color_widget_rotate_angle = 0x7f0602e0;
    public static final int ucrop_color_widget_rotate_mid_line = 0x7f0602e1;
    public static final int ucrop_color_widget_text = 0x7f0602e2;
    public static final int ucrop_scale_text_view_selector = 0x7f0602e3;
    /**
     * This is the largest value, and abc_background_cache_hint_selector_material_dark at
     * 0x7f06000a is the smallest. Every field therefore lies in 0x7f06000a through 0x7f0602e7, so
     * an int outside that range is not one of these ids, while one inside it may still fall in a
     * gap.
     */
    public static final int white = 0x7f0602e7;

    static {
        // Runs once, when the class initializes, which happens the first time code reads
        // error_text_color. Reading one of the inlined constants from another class does not
        // trigger it, because their values were copied at compile time. Java requires a blank
        // static final to be assigned exactly once here, before initialization completes.
        error_text_color = 0x7f0600a3;
    }
}
