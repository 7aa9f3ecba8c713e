/*
 * Maps each layout name to a fixed int so other code can refer to a layout by number. Every field
 * is a public static final int set from a literal, so it is a compile-time constant. The compiler
 * copies the number into each class that reads it, so a changed value here only reaches those
 * classes once they are recompiled. The values rise strictly in the same alphabetical order as the
 * names, so no two fields share a number. They are not contiguous: the span from 2131558401 to
 * 2131558740 covers 340 values, more than the fields declared, so subtracting the first id does
 * not give a field's position.
 */
package app.news.binding;

/** Layout resource ids. */
public final class LayoutIds
{
	/**
	 * The abc_ ids fill 2131558401 through 2131558428 with no gap, one value per field. Each value
	 * here is a constant expression, so these fields can serve directly as case labels in a
	 * switch, and the strictly rising numbers keep any two labels from this class from clashing.
	 */
	public static final int abc_action_bar_title_item = 2131558401;
	public static final int abc_action_bar_up_container = 2131558402;
	public static final int abc_action_menu_item_layout = 2131558403;
	
	public static final int abc_action_menu_layout = 2131558404;
	
	public static final int abc_action_mode_bar = 2131558405;
	public static final int abc_action_mode_close_item_material = 2131558406;
	
	public static final int abc_activity_chooser_view = 2131558407;
	public static final int abc_activity_chooser_view_list_item = 2131558408;
	
	public static final int abc_alert_dialog_button_bar_material = 2131558409;
	
	public static final int abc_alert_dialog_material = 2131558410;
	public static final int abc_alert_dialog_title_material = 2131558411;
	public static final int abc_cascading_menu_item_layout = 2131558412;
	
	public static final int abc_dialog_title_material = 2131558413;
	public static final int abc_expanded_menu_layout = 2131558414;
	
	public static final int abc_list_menu_item_checkbox = 2131558415;
	public static final int abc_list_menu_item_icon = 2131558416;
	
	public static final int abc_list_menu_item_layout = 2131558417;
	public static final int abc_list_menu_item_radio = 2131558418;
	
	public static final int abc_popup_menu_header_item_layout = 2131558419;
	public static final int abc_popup_menu_item_layout = 2131558420;
	
	public static final int abc_screen_content_include = 2131558421;
	public static final int abc_screen_simple = 2131558422;
	public static final int abc_screen_simple_overlay_action_mode = 2131558423;
	
	public static final int abc_screen_toolbar = 2131558424;
	public static final int abc_search_dropdown_item_icons_2line = 2131558425;
	
	public static final int abc_search_view = 2131558426;
	public static final int abc_select_dialog_material = 2131558427;
	public static final int abc_tooltip = 2131558428;
	/**
	 * Four values, 2131558429 to 2131558432, are skipped before this group; the activity_ ids then
	 * run without gaps from 2131558433 to 2131558437.
	 */
	public static final int activity_main_news_lens = 2131558433;
	public static final int activity_recent_searches = 2131558434;
	
	public static final int activity_search_results = 2131558435;
	public static final int activity_story_details_news_lens = 2131558436;
	
	public static final int activity_viewer = 2131558437;
	/**
	 * The jump from 2131558437 to 2131558485 leaves 47 values unused in this class, the widest gap
	 * in it.
	 */
	public static final int custom_dialog = 2131558485;
	/**
	 * The design_ ids start four values after custom_dialog and run without gaps to 2131558503,
	 * fifteen consecutive numbers.
	 */
	public static final int design_bottom_navigation_item = 2131558489;
	
	public static final int design_bottom_sheet_dialog = 2131558490;
	public static final int design_layout_snackbar = 2131558491;
	public static final int design_layout_snackbar_include = 2131558492;
	
	public static final int design_layout_tab_icon = 2131558493;
	public static final int design_layout_tab_text = 2131558494;
	
	public static final int design_menu_item_action_area = 2131558495;
	public static final int design_navigation_item = 2131558496;
	public static final int design_navigation_item_header = 2131558497;
	
	public static final int design_navigation_item_separator = 2131558498;
	public static final int design_navigation_item_subheader = 2131558499;
	
	public static final int design_navigation_menu = 2131558500;
	public static final int design_navigation_menu_item = 2131558501;
	
	public static final int design_text_input_end_icon = 2131558502;
	public static final int design_text_input_start_icon = 2131558503;
	
	/**
	 * Eight values go unused between 2131558503 and 2131558512, and nine more before the next
	 * group.
	 */
	public static final int entities_bottom_sheet = 2131558512;
	/**
	 * The exo_ ids form one unbroken run of ten, 2131558522 through 2131558531.
	 */
	public static final int exo_list_divider = 2131558522;
	
	public static final int exo_player_control_view = 2131558523;
	public static final int exo_player_view = 2131558524;
	public static final int exo_styled_embedded_transport_controls = 2131558525;
	
	public static final int exo_styled_player_control_view = 2131558526;
	public static final int exo_styled_player_view = 2131558527;
	
	public static final int exo_styled_settings_list = 2131558528;
	public static final int exo_styled_settings_list_item = 2131558529;
	public static final int exo_styled_sub_settings_list_item = 2131558530;
	public static final int exo_track_selection_dialog = 2131558531;
	
	/**
	 * The fragment_ ids follow a five-value gap and run from 2131558537 to 2131558540 without
	 * gaps.
	 */
	public static final int fragment_news_lens_photo_gallery = 2131558537;
	public static final int fragment_news_lens_photo_gallery_image = 2131558538;
	public static final int fragment_recent_searches = 2131558539;
	
	public static final int fragment_story_details_news_lens = 2131558540;
	/**
	 * The item_ ids are not contiguous: 2131558557 is skipped between the error entry and the
	 * banner card entry, and 2131558563 is skipped before item_search_results, so neighbouring
	 * fields here can differ by 2.
	 */
	public static final int item_entity_view = 2131558555;
	
	public static final int item_error_view = 2131558556;
	public static final int item_left_image_banner_card_view = 2131558558;
	public static final int item_news_lens_gallery_view = 2131558559;
	
	public static final int item_photos_view = 2131558560;
	public static final int item_recent_searches_view = 2131558561;
	public static final int item_recycler_view = 2131558562;
	
	public static final int item_search_results = 2131558564;
	public static final int item_videos_view = 2131558565;
	
	/**
	 * The mtrl_ ids start 40 values after the last item_ id and break twice, skipping 2131558611
	 * before mtrl_calendar_day and 2131558624 before mtrl_picker_actions.
	 */
	public static final int mtrl_alert_dialog = 2131558605;
	
	public static final int mtrl_alert_dialog_actions = 2131558606;
	public static final int mtrl_alert_dialog_title = 2131558607;
	public static final int mtrl_alert_select_dialog_item = 2131558608;
	
	public static final int mtrl_alert_select_dialog_multichoice = 2131558609;
	public static final int mtrl_alert_select_dialog_singlechoice = 2131558610;
	public static final int mtrl_calendar_day = 2131558612;
	public static final int mtrl_calendar_day_of_week = 2131558613;
	
	public static final int mtrl_calendar_days_of_week = 2131558614;
	public static final int mtrl_calendar_horizontal = 2131558615;
	public static final int mtrl_calendar_month = 2131558616;
	public static final int mtrl_calendar_month_labeled = 2131558617;
	
	public static final int mtrl_calendar_month_navigation = 2131558618;
	public static final int mtrl_calendar_months = 2131558619;
	
	public static final int mtrl_calendar_vertical = 2131558620;
	public static final int mtrl_calendar_year = 2131558621;
	public static final int mtrl_layout_snackbar = 2131558622;
	public static final int mtrl_layout_snackbar_include = 2131558623;
	
	public static final int mtrl_picker_actions = 2131558625;
	public static final int mtrl_picker_dialog = 2131558626;
	public static final int mtrl_picker_fullscreen = 2131558627;
	public static final int mtrl_picker_header_dialog = 2131558628;
	
	public static final int mtrl_picker_header_fullscreen = 2131558629;
	public static final int mtrl_picker_header_selection_text = 2131558630;
	public static final int mtrl_picker_header_title_text = 2131558631;
	public static final int mtrl_picker_header_toggle = 2131558632;
	
	public static final int mtrl_picker_text_input_date = 2131558633;
	public static final int mtrl_picker_text_input_date_range = 2131558634;
	/**
	 * The notification_ ids skip 2131558641 between the tombstone entry and
	 * notification_media_action and otherwise run without gaps up to 2131558654.
	 */
	public static final int notification_action = 2131558639;
	public static final int notification_action_tombstone = 2131558640;
	
	public static final int notification_media_action = 2131558642;
	public static final int notification_media_cancel_action = 2131558643;
	
	public static final int notification_template_big_media = 2131558644;
	public static final int notification_template_big_media_custom = 2131558645;
	
	public static final int notification_template_big_media_narrow = 2131558646;
	public static final int notification_template_big_media_narrow_custom = 2131558647;
	
	public static final int notification_template_custom_big = 2131558648;
	public static final int notification_template_icon_group = 2131558649;
	
	public static final int notification_template_lines_media = 2131558650;
	public static final int notification_template_media = 2131558651;
	
	public static final int notification_template_media_custom = 2131558652;
	public static final int notification_template_part_chronometer = 2131558653;
	public static final int notification_template_part_time = 2131558654;
	
	/**
	 * After 36 unused values the select_dialog_ ids take three consecutive numbers, and
	 * support_simple_spinner_dropdown_item then jumps 16 ahead to 2131558709.
	 */
	public static final int select_dialog_item_material = 2131558691;
	public static final int select_dialog_multichoice_material = 2131558692;
	
	public static final int select_dialog_singlechoice_material = 2131558693;
	public static final int support_simple_spinner_dropdown_item = 2131558709;
	/**
	 * The test_ ids skip 2131558717 and 2131558718 between the radio button entry and
	 * test_reflow_chipgroup, so adjacent fields there differ by 3.
	 */
	public static final int test_action_chip = 2131558713;
	public static final int test_chip_zero_corner_radius = 2131558714;
	
	public static final int test_design_checkbox = 2131558715;
	public static final int test_design_radiobutton = 2131558716;
	public static final int test_reflow_chipgroup = 2131558719;
	public static final int test_toolbar = 2131558720;
	
	public static final int test_toolbar_custom_background = 2131558721;
	public static final int test_toolbar_elevation = 2131558722;
	public static final int test_toolbar_surface = 2131558723;
	/**
	 * The text_view_ ids continue straight on from test_toolbar_surface, taking 2131558724 through
	 * 2131558728.
	 */
	public static final int text_view_with_line_height_from_appearance = 2131558724;
	
	public static final int text_view_with_line_height_from_layout = 2131558725;
	public static final int text_view_with_line_height_from_style = 2131558726;
	public static final int text_view_with_theme_line_height = 2131558727;
	public static final int text_view_without_line_height = 2131558728;
	
	/**
	 * The ucrop_ ids form an unbroken run of seven from 2131558734, ending the class.
	 */
	public static final int ucrop_activity_photobox = 2131558734;
	public static final int ucrop_aspect_ratio = 2131558735;
	public static final int ucrop_controls = 2131558736;
	public static final int ucrop_fragment_photobox = 2131558737;
	
	public static final int ucrop_layout_rotate_wheel = 2131558738;
	public static final int ucrop_layout_scale_wheel = 2131558739;
	/**
	 * This is the largest id in the class; since Integer.MAX_VALUE is 2147483647, adding more than
	 * 2147483647 - 2131558740 = 15924907 to it in int arithmetic wraps to a negative number.
	 */
	public static final int ucrop_view = 2131558740;
}
