/*
 * Maps each string name to a fixed int so other code can refer to a string by number. As public
 * static final int fields set from literals, they are compile-time constants: the compiler copies
 * each number into the classes that read it, and they can serve as switch case labels. The values
 * rise strictly in alphabetical name order, so none repeats. All of them lie above every layout
 * and menu id declared alongside, so no number here equals one in those classes. The span from
 * 2131886087 to 2131886467 covers 381 values but skips many, so the numbers are not positions.
 */
package app.news.binding;

/** String resource ids. */
public final class StringIds
{
	/**
	 * The abc_ ids fill 2131886087 through 2131886113 with no gap, 27 consecutive values.
	 */
	public static final int abc_action_bar_home_description = 2131886087;
	public static final int abc_action_bar_up_description = 2131886088;
	public static final int abc_action_menu_overflow_description = 2131886089;
	public static final int abc_action_mode_done = 2131886090;
	public static final int abc_activity_chooser_view_see_all = 2131886091;
	public static final int abc_activitychooserview_choose_application = 2131886092;
	public static final int abc_capital_off = 2131886093;
	public static final int abc_capital_on = 2131886094;
	public static final int abc_menu_alt_shortcut_label = 2131886095;
	public static final int abc_menu_ctrl_shortcut_label = 2131886096;
	public static final int abc_menu_delete_shortcut_label = 2131886097;
	public static final int abc_menu_enter_shortcut_label = 2131886098;
	public static final int abc_menu_function_shortcut_label = 2131886099;
	public static final int abc_menu_meta_shortcut_label = 2131886100;
	public static final int abc_menu_shift_shortcut_label = 2131886101;
	public static final int abc_menu_space_shortcut_label = 2131886102;
	public static final int abc_menu_sym_shortcut_label = 2131886103;
	public static final int abc_prepend_shortcut_label = 2131886104;
	public static final int abc_search_hint = 2131886105;
	public static final int abc_searchview_description_clear = 2131886106;
	public static final int abc_searchview_description_query = 2131886107;
	public static final int abc_searchview_description_search = 2131886108;
	public static final int abc_searchview_description_submit = 2131886109;
	public static final int abc_searchview_description_voice = 2131886110;
	public static final int abc_shareactionprovider_share_with = 2131886111;
	public static final int abc_shareactionprovider_share_with_application = 2131886112;
	public static final int abc_toolbar_collapse_description = 2131886113;
	/**
	 * Five values are skipped after 2131886113, and from here the single fields are spaced
	 * irregularly, for example 2131886120 followed by 2131886122.
	 */
	public static final int androidx_camera_default_config_provider = 2131886119;
	
	public static final int androidx_startup = 2131886120;
	public static final int appbar_scrolling_view_behavior = 2131886122;
	public static final int bottom_sheet_behavior = 2131886130;
	public static final int camera_picker_button_text = 2131886132;
	
	/**
	 * The three character_counter_ ids are consecutive, 2131886135 to 2131886137, and chip_text
	 * takes the next value.
	 */
	public static final int character_counter_content_description = 2131886135;
	public static final int character_counter_overflowed_content_description = 2131886136;
	public static final int character_counter_pattern = 2131886137;
	
	public static final int chip_text = 2131886138;
	public static final int clear_text_end_icon_content_description = 2131886142;
	/**
	 * The widest gap in this class lies here: going from 2131886142 to 2131886199 leaves 56 values
	 * unused.
	 */
	public static final int common_google_play_services_unknown_issue = 2131886199;
	public static final int entities_label = 2131886220;
	
	public static final int error_icon_content_description = 2131886228;
	/**
	 * The exo_ ids alone span 51 consecutive values from 2131886231 to 2131886281, the longest
	 * single-prefix run in this class; the blank line before the surround entries does not mark a
	 * break in the numbering.
	 */
	public static final int exo_controls_cc_disabled_description = 2131886231;
	public static final int exo_controls_cc_enabled_description = 2131886232;
	public static final int exo_controls_custom_playback_speed = 2131886233;
	
	public static final int exo_controls_fastforward_description = 2131886234;
	public static final int exo_controls_fullscreen_enter_description = 2131886235;
	public static final int exo_controls_fullscreen_exit_description = 2131886236;
	public static final int exo_controls_hide = 2131886237;
	public static final int exo_controls_next_description = 2131886238;
	public static final int exo_controls_overflow_hide_description = 2131886239;
	public static final int exo_controls_overflow_show_description = 2131886240;
	public static final int exo_controls_pause_description = 2131886241;
	public static final int exo_controls_play_description = 2131886242;
	public static final int exo_controls_playback_speed = 2131886243;
	public static final int exo_controls_playback_speed_normal = 2131886244;
	public static final int exo_controls_previous_description = 2131886245;
	public static final int exo_controls_repeat_all_description = 2131886246;
	public static final int exo_controls_repeat_off_description = 2131886247;
	public static final int exo_controls_repeat_one_description = 2131886248;
	public static final int exo_controls_rewind_description = 2131886249;
	public static final int exo_controls_seek_bar_description = 2131886250;
	public static final int exo_controls_settings_description = 2131886251;
	public static final int exo_controls_show = 2131886252;
	public static final int exo_controls_shuffle_off_description = 2131886253;
	public static final int exo_controls_shuffle_on_description = 2131886254;
	public static final int exo_controls_stop_description = 2131886255;
	public static final int exo_controls_time_placeholder = 2131886256;
	public static final int exo_controls_vr_description = 2131886257;
	public static final int exo_download_completed = 2131886258;
	public static final int exo_download_description = 2131886259;
	public static final int exo_download_downloading = 2131886260;
	public static final int exo_download_failed = 2131886261;
	public static final int exo_download_notification_channel_name = 2131886262;
	public static final int exo_download_removing = 2131886263;
	public static final int exo_item_list = 2131886264;
	public static final int exo_track_bitrate = 2131886265;
	public static final int exo_track_mono = 2131886266;
	public static final int exo_track_resolution = 2131886267;
	public static final int exo_track_role_alternate = 2131886268;
	public static final int exo_track_role_closed_captions = 2131886269;
	public static final int exo_track_role_commentary = 2131886270;
	public static final int exo_track_role_supplementary = 2131886271;
	public static final int exo_track_selection_auto = 2131886272;
	public static final int exo_track_selection_none = 2131886273;
	public static final int exo_track_selection_title_audio = 2131886274;
	public static final int exo_track_selection_title_text = 2131886275;
	public static final int exo_track_selection_title_video = 2131886276;
	public static final int exo_track_stereo = 2131886277;
	public static final int exo_track_surround = 2131886278;
	
	public static final int exo_track_surround_5_point_1 = 2131886279;
	public static final int exo_track_surround_7_point_1 = 2131886280;
	public static final int exo_track_unknown = 2131886281;
	/**
	 * Numbering continues without a gap from the last exo_ id through this field and the two fab_
	 * ids, ending at 2131886284.
	 */
	public static final int exposed_dropdown_menu_content_description = 2131886282;
	public static final int fab_transformation_scrim_behavior = 2131886283;
	public static final int fab_transformation_sheet_behavior = 2131886284;
	/**
	 * The gallery_ ids 2131886292 and 2131886293 follow a seven-value gap after 2131886284.
	 */
	public static final int gallery_label = 2131886292;
	public static final int gallery_picker_button_text = 2131886293;
	public static final int get_data = 2131886296;
	/**
	 * The hello_blank_fragment id and the next field are consecutive, 2131886302 and 2131886303.
	 */
	public static final int hello_blank_fragment = 2131886302;
	
	public static final int hide_bottom_view_on_scroll_behavior = 2131886303;
	public static final int icon_content_description = 2131886306;
	public static final int item_view_role_description = 2131886311;
	/**
	 * Twenty-nine values go unused between 2131886311 and 2131886341 before the two
	 * material_slider_ ids.
	 */
	public static final int material_slider_range_end = 2131886341;
	
	public static final int material_slider_range_start = 2131886342;
	/**
	 * The mtrl_ ids run 35 consecutive values from 2131886354 to 2131886388, even though blank
	 * lines split them into four blocks.
	 */
	public static final int mtrl_badge_numberless_content_description = 2131886354;
	public static final int mtrl_chip_close_icon_content_description = 2131886355;
	public static final int mtrl_exceed_max_badge_number_content_description = 2131886356;
	public static final int mtrl_exceed_max_badge_number_suffix = 2131886357;
	public static final int mtrl_picker_a11y_next_month = 2131886358;
	public static final int mtrl_picker_a11y_prev_month = 2131886359;
	public static final int mtrl_picker_announce_current_selection = 2131886360;
	public static final int mtrl_picker_cancel = 2131886361;
	public static final int mtrl_picker_confirm = 2131886362;
	
	public static final int mtrl_picker_date_header_selected = 2131886363;
	public static final int mtrl_picker_date_header_title = 2131886364;
	public static final int mtrl_picker_date_header_unselected = 2131886365;
	public static final int mtrl_picker_day_of_week_column_header = 2131886366;
	
	public static final int mtrl_picker_invalid_format = 2131886367;
	public static final int mtrl_picker_invalid_format_example = 2131886368;
	public static final int mtrl_picker_invalid_format_use = 2131886369;
	public static final int mtrl_picker_invalid_range = 2131886370;
	public static final int mtrl_picker_navigate_to_year_description = 2131886371;
	
	public static final int mtrl_picker_out_of_range = 2131886372;
	public static final int mtrl_picker_range_header_only_end_selected = 2131886373;
	public static final int mtrl_picker_range_header_only_start_selected = 2131886374;
	public static final int mtrl_picker_range_header_selected = 2131886375;
	public static final int mtrl_picker_range_header_title = 2131886376;
	public static final int mtrl_picker_range_header_unselected = 2131886377;
	public static final int mtrl_picker_save = 2131886378;
	public static final int mtrl_picker_text_input_date_hint = 2131886379;
	public static final int mtrl_picker_text_input_date_range_end_hint = 2131886380;
	public static final int mtrl_picker_text_input_date_range_start_hint = 2131886381;
	public static final int mtrl_picker_text_input_day_abbr = 2131886382;
	public static final int mtrl_picker_text_input_month_abbr = 2131886383;
	public static final int mtrl_picker_text_input_year_abbr = 2131886384;
	public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131886385;
	public static final int mtrl_picker_toggle_to_day_selection = 2131886386;
	public static final int mtrl_picker_toggle_to_text_input_mode = 2131886387;
	public static final int mtrl_picker_toggle_to_year_selection = 2131886388;
	/**
	 * The nav_app_bar_ ids skip 2131886389, one past the last mtrl_ id, then take two consecutive
	 * values.
	 */
	public static final int nav_app_bar_navigate_up_description = 2131886390;
	public static final int nav_app_bar_open_drawer_description = 2131886391;
	/**
	 * The no_ ids are three consecutive values, 2131886398 to 2131886400.
	 */
	public static final int no_items_found = 2131886398;
	public static final int no_network = 2131886399;
	public static final int no_recent_search = 2131886400;
	/**
	 * This id at 2131886414 and the path_ ids from 2131886416 to 2131886419 leave 2131886415
	 * unused between them.
	 */
	public static final int password_toggle_content_description = 2131886414;
	public static final int path_password_eye = 2131886416;
	public static final int path_password_eye_mask_strike_through = 2131886417;
	public static final int path_password_eye_mask_visible = 2131886418;
	public static final int path_password_strike_through = 2131886419;
	public static final int recent_label = 2131886428;
	public static final int recent_searches = 2131886429;
	public static final int refresh = 2131886432;
	/**
	 * The search field takes 2131886441, while search_label and search_menu_title sit five values
	 * later as a consecutive pair.
	 */
	public static final int search = 2131886441;
	public static final int search_label = 2131886446;
	public static final int search_menu_title = 2131886447;
	public static final int share = 2131886452;
	public static final int status_bar_notification_info_overflow = 2131886454;
	public static final int toast_cannot_retrieve_selected_image = 2131886457;
	/**
	 * The ucrop_ ids close the class with eight consecutive values, 2131886460 to 2131886467.
	 */
	public static final int ucrop_crop = 2131886460;
	public static final int ucrop_error_input_data_is_absent = 2131886461;
	public static final int ucrop_label_edit_photo = 2131886462;
	public static final int ucrop_label_original = 2131886463;
	public static final int ucrop_menu_crop = 2131886464;
	public static final int ucrop_mutate_exception_hint = 2131886465;
	public static final int ucrop_rotate = 2131886466;
	/**
	 * This is the largest id in the class; since Integer.MAX_VALUE is 2147483647, adding more than
	 * 2147483647 - 2131886467 = 15597180 to it in int arithmetic wraps to a negative number.
	 */
	public static final int ucrop_scale = 2131886467;
}
