/*
 * Holds a fixed table of 513 named int values, one public static field per name, with no methods
 * and no behaviour beyond storing them. The fields appear in alphabetical order of name, and their
 * values rise strictly with that order, from 2131230876 to 2131232186, so every value is distinct
 * and maps back to exactly one field. The fields are assigned when the class is first initialized,
 * and no field depends on another, so their order changes no value. Values come in contiguous
 * stretches separated by unused gaps, so not every number in the range names a field.
 */
package app.ids;

/**
 * Declared abstract and holding only static fields, so it cannot be created with new and serves as
 * a namespace read as DrawableIds.name. The fields are static but not final, so none is a
 * compile-time constant. None can be used as a case label in a switch, and callers read the
 * field's current value at run time instead of having the number copied in when they compile. An
 * assignment to a field is therefore seen by every later reader.
 */
public abstract class DrawableIds {
  /**
   * First and lowest value. The closed range 2131230876 to 2131232186 holds 1311 numbers, and 513
   * are taken, so 798 of them name no field here. All values are positive and the highest sits
   * 16251461 below Integer.MAX_VALUE, so the difference between any two of them, at most 1310,
   * fits in an int without overflow.
   */
  public static int abc_ab_share_pack_mtrl_alpha = 2131230876;
  public static int abc_action_bar_item_background_material = 2131230877;
  public static int abc_btn_borderless_material = 2131230878;
  public static int abc_btn_check_material = 2131230879;
  public static int abc_btn_check_material_anim = 2131230880;
  public static int abc_btn_check_to_on_mtrl_000 = 2131230881;
  public static int abc_btn_check_to_on_mtrl_015 = 2131230882;
  public static int abc_btn_colored_material = 2131230883;
  public static int abc_btn_default_mtrl_shape = 2131230884;
  public static int abc_btn_radio_material = 2131230885;
  public static int abc_btn_radio_material_anim = 2131230886;
  public static int abc_btn_radio_to_on_mtrl_000 = 2131230887;
  public static int abc_btn_radio_to_on_mtrl_015 = 2131230888;
  public static int abc_btn_switch_to_on_mtrl_00001 = 2131230889;
  public static int abc_btn_switch_to_on_mtrl_00012 = 2131230890;
  public static int abc_cab_background_internal_bg = 2131230891;
  public static int abc_cab_background_top_material = 2131230892;
  public static int abc_cab_background_top_mtrl_alpha = 2131230893;
  public static int abc_control_background_material = 2131230894;
  public static int abc_dialog_material_background = 2131230895;
  public static int abc_edit_text_material = 2131230896;
  public static int abc_ic_ab_back_material = 2131230897;
  public static int abc_ic_arrow_drop_right_black_24dp = 2131230898;
  public static int abc_ic_clear_material = 2131230899;
  public static int abc_ic_commit_search_api_mtrl_alpha = 2131230900;
  public static int abc_ic_go_search_api_material = 2131230901;
  public static int abc_ic_menu_copy_mtrl_am_alpha = 2131230902;
  public static int abc_ic_menu_cut_mtrl_alpha = 2131230903;
  public static int abc_ic_menu_overflow_material = 2131230904;
  public static int abc_ic_menu_paste_mtrl_am_alpha = 2131230905;
  public static int abc_ic_menu_selectall_mtrl_alpha = 2131230906;
  public static int abc_ic_menu_share_mtrl_alpha = 2131230907;
  public static int abc_ic_search_api_material = 2131230908;
  public static int abc_ic_voice_search_api_material = 2131230909;
  public static int abc_item_background_holo_dark = 2131230910;
  /**
   * Within the first contiguous run, a field's value is 2131230876 plus its zero-based position in
   * the run. This field is at position 35, so 2131230876 + 35 = 2131230911. The run ends at
   * abc_vector_test with 2131230954, position 78, which gives 79 fields with no number skipped.
   */
  public static int abc_item_background_holo_light = 2131230911;
  public static int abc_list_divider_material = 2131230912;
  public static int abc_list_divider_mtrl_alpha = 2131230913;
  public static int abc_list_focused_holo = 2131230914;
  public static int abc_list_longpressed_holo = 2131230915;
  public static int abc_list_pressed_holo_dark = 2131230916;
  public static int abc_list_pressed_holo_light = 2131230917;
  public static int abc_list_selector_background_transition_holo_dark = 2131230918;
  public static int abc_list_selector_background_transition_holo_light = 2131230919;
  public static int abc_list_selector_disabled_holo_dark = 2131230920;
  public static int abc_list_selector_disabled_holo_light = 2131230921;
  public static int abc_list_selector_holo_dark = 2131230922;
  public static int abc_list_selector_holo_light = 2131230923;
  public static int abc_menu_hardkey_panel_mtrl_mult = 2131230924;
  public static int abc_popup_background_mtrl_mult = 2131230925;
  public static int abc_ratingbar_indicator_material = 2131230926;
  public static int abc_ratingbar_material = 2131230927;
  public static int abc_ratingbar_small_material = 2131230928;
  public static int abc_scrubber_control_off_mtrl_alpha = 2131230929;
  public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230930;
  public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230931;
  public static int abc_scrubber_primary_mtrl_alpha = 2131230932;
  public static int abc_scrubber_track_mtrl_alpha = 2131230933;
  public static int abc_seekbar_thumb_material = 2131230934;
  public static int abc_seekbar_tick_mark_material = 2131230935;
  public static int abc_seekbar_track_material = 2131230936;
  public static int abc_spinner_mtrl_am_alpha = 2131230937;
  public static int abc_spinner_textfield_background_material = 2131230938;
  public static int abc_star_black_48dp = 2131230939;
  public static int abc_star_half_black_48dp = 2131230940;
  public static int abc_switch_thumb_material = 2131230941;
  public static int abc_switch_track_mtrl_alpha = 2131230942;
  public static int abc_tab_indicator_material = 2131230943;
  public static int abc_tab_indicator_mtrl_alpha = 2131230944;
  public static int abc_text_cursor_material = 2131230945;
  public static int abc_text_select_handle_left_mtrl = 2131230946;
  public static int abc_text_select_handle_middle_mtrl = 2131230947;
  public static int abc_text_select_handle_right_mtrl = 2131230948;
  public static int abc_textfield_activated_mtrl_alpha = 2131230949;
  public static int abc_textfield_default_mtrl_alpha = 2131230950;
  public static int abc_textfield_search_activated_mtrl_alpha = 2131230951;
  public static int abc_textfield_search_default_mtrl_alpha = 2131230952;
  public static int abc_textfield_search_material = 2131230953;
  public static int abc_vector_test = 2131230954;
  /**
   * The value jumps from 2131230954 to 2131230971, so the 16 numbers 2131230955 through 2131230970
   * match no field in this class. Looking up any value in that span against these fields finds no
   * name. This field and the next form a run of two.
   */
  public static int avd_hide_password = 2131230971;
  public static int avd_show_password = 2131230972;
  /**
   * Another gap comes first: the 17 numbers 2131230973 through 2131230989 are unused. The eight
   * fields from here through btn_radio_on_to_off_mtrl_animation take 2131230990 to 2131230997
   * without a skip, each one above the line before.
   */
  public static int btn_checkbox_checked_mtrl = 2131230990;
  public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230991;
  public static int btn_checkbox_unchecked_mtrl = 2131230992;
  public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230993;
  public static int btn_radio_off_mtrl = 2131230994;
  public static int btn_radio_off_to_on_mtrl_animation = 2131230995;
  public static int btn_radio_on_mtrl = 2131230996;
  public static int btn_radio_on_to_off_mtrl_animation = 2131230997;
  /**
   * After a gap of 34 unused numbers, 2131230998 to 2131231031, the 19 fields starting here run
   * contiguously from 2131231032 to 2131231050. Within this stretch, value minus 2131231032 gives
   * the zero-based position, from 0 to 18.
   */
  public static int common_full_open_on_phone = 2131231032;
  public static int common_google_signin_btn_icon_dark = 2131231033;
  public static int common_google_signin_btn_icon_dark_focused = 2131231034;
  public static int common_google_signin_btn_icon_dark_normal = 2131231035;
  public static int common_google_signin_btn_icon_dark_normal_background = 2131231036;
  public static int common_google_signin_btn_icon_disabled = 2131231037;
  public static int common_google_signin_btn_icon_light = 2131231038;
  public static int common_google_signin_btn_icon_light_focused = 2131231039;
  public static int common_google_signin_btn_icon_light_normal = 2131231040;
  public static int common_google_signin_btn_icon_light_normal_background = 2131231041;
  public static int common_google_signin_btn_text_dark = 2131231042;
  public static int common_google_signin_btn_text_dark_focused = 2131231043;
  public static int common_google_signin_btn_text_dark_normal = 2131231044;
  public static int common_google_signin_btn_text_dark_normal_background = 2131231045;
  public static int common_google_signin_btn_text_disabled = 2131231046;
  public static int common_google_signin_btn_text_light = 2131231047;
  public static int common_google_signin_btn_text_light_focused = 2131231048;
  public static int common_google_signin_btn_text_light_normal = 2131231049;
  public static int common_google_signin_btn_text_light_normal_background = 2131231050;
  /**
   * The five numbers 2131231051 to 2131231055 are skipped before this run of five values, which
   * ends at 2131231060. The next field then skips two more, 2131231061 and 2131231062.
   */
  public static int design_fab_background = 2131231056;
  public static int design_ic_visibility = 2131231057;
  public static int design_ic_visibility_off = 2131231058;
  public static int design_password_eye = 2131231059;
  public static int design_snackbar_background = 2131231060;
  public static int edit_or_reply_background = 2131231063;
  public static int edit_or_reply_vertical_separator_background = 2131231064;
  public static int flexbox_horizontal_divider = 2131231068;
  public static int flexbox_vertical_divider = 2131231069;
  /**
   * From here to ic_upload, values advance in small uneven steps rather than by one. Going from
   * 2131231069 to 2131231073 skips three numbers, and going from 2131231074 to 2131231084 skips
   * nine. Neighbouring names in this stretch therefore cannot be assumed to differ by one.
   */
  public static int googleg_disabled_color_18 = 2131231073;
  public static int googleg_standard_color_18 = 2131231074;
  public static int ic_arrow_back_black_24 = 2131231084;
  public static int ic_article_outline = 2131231091;
  public static int ic_attachment_pin = 2131231094;
  public static int ic_back_arrow = 2131231096;
  public static int ic_cancel = 2131231107;
  public static int ic_chat = 2131231108;
  public static int ic_clear_black_24 = 2131231116;
  public static int ic_clock_black_24dp = 2131231117;
  /**
   * ic_clock_black_24dp at 2131231117 and ic_double_tick at 2131231130 are adjacent in name order
   * but 13 apart in value, with the 12 numbers between them unused. Alphabetical order still
   * matches numeric order here, and that rising order is what keeps every value distinct.
   */
  public static int ic_double_tick = 2131231130;
  public static int ic_gif_box_black = 2131231139;
  public static int ic_keyboard_black_24dp = 2131231153;
  public static int ic_location = 2131231158;
  public static int ic_location_filled = 2131231159;
  /**
   * These three fields take 2131231160 to 2131231162 and follow ic_location_filled at 2131231159
   * with no gap. The run of five that starts at 2131231158 therefore continues across the change
   * of name prefix.
   */
  public static int ic_m3_chip_check = 2131231160;
  public static int ic_m3_chip_checked_circle = 2131231161;
  public static int ic_m3_chip_close = 2131231162;
  public static int ic_microphone = 2131231169;
  public static int ic_mtrl_checked_circle = 2131231170;
  public static int ic_mtrl_chip_checked_black = 2131231171;
  public static int ic_mtrl_chip_checked_circle = 2131231172;
  public static int ic_mtrl_chip_close_circle = 2131231173;
  public static int ic_pause = 2131231181;
  public static int ic_play = 2131231191;
  /**
   * Twenty fields sharing one prefix run without a skip from 2131231196 to 2131231215. For a value
   * in that range, subtracting 2131231196 gives its position 0 to 19 in this alphabetical list.
   * For example, 2131231205 - 2131231196 = 9, the tenth entry, ic_salesiq_departments.
   */
  public static int ic_salesiq_article_filled = 2131231196;
  public static int ic_salesiq_article_outlined = 2131231197;
  public static int ic_salesiq_articles = 2131231198;
  public static int ic_salesiq_articles_dark = 2131231199;
  public static int ic_salesiq_category = 2131231200;
  public static int ic_salesiq_category_dark = 2131231201;
  public static int ic_salesiq_close = 2131231202;
  public static int ic_salesiq_copy = 2131231203;
  public static int ic_salesiq_delete = 2131231204;
  public static int ic_salesiq_departments = 2131231205;
  public static int ic_salesiq_departments_dark = 2131231206;
  public static int ic_salesiq_edit = 2131231207;
  public static int ic_salesiq_expand_less = 2131231208;
  public static int ic_salesiq_expand_more = 2131231209;
  public static int ic_salesiq_file_filled = 2131231210;
  public static int ic_salesiq_file_outlined = 2131231211;
  public static int ic_salesiq_icon = 2131231212;
  public static int ic_salesiq_knowledge_base = 2131231213;
  public static int ic_salesiq_reply = 2131231214;
  public static int ic_salesiq_search = 2131231215;
  public static int ic_search_black_24 = 2131231218;
  public static int ic_sending_to_tick = 2131231219;
  /**
   * ic_sending_to_tick at 2131231219 and ic_tick at 2131231229 leave nine numbers unused, and the
   * step to ic_tick_to_double_tick skips 2131231230. The last of these scattered values, ic_upload
   * at 2131231236, is followed by a gap of 65 numbers up to 2131231301.
   */
  public static int ic_tick = 2131231229;
  public static int ic_tick_to_double_tick = 2131231231;
  public static int ic_timer = 2131231232;
  public static int ic_upload = 2131231236;
  /**
   * linebreak stands alone at 2131231302. The number 2131231303 is unused, and the next run of
   * eleven fields, 2131231304 to 2131231314, starts on the following line.
   */
  public static int linebreak = 2131231302;
  public static int m3_avd_hide_password = 2131231304;
  public static int m3_avd_show_password = 2131231305;
  public static int m3_bottom_sheet_drag_handle = 2131231306;
  public static int m3_password_eye = 2131231307;
  public static int m3_popupmenu_background_overlay = 2131231308;
  public static int m3_radiobutton_ripple = 2131231309;
  public static int m3_selection_control_ripple = 2131231310;
  public static int m3_tabs_background = 2131231311;
  public static int m3_tabs_line_indicator = 2131231312;
  public static int m3_tabs_rounded_line_indicator = 2131231313;
  public static int m3_tabs_transparent_background = 2131231314;
  /**
   * material_ names come after m3_ names because the character 3 sorts before a. This run of ten
   * takes 2131231317 to 2131231326 after 2131231315 and 2131231316 are skipped, and it is followed
   * by a gap of twelve, 2131231327 to 2131231338.
   */
  public static int material_cursor_drawable = 2131231317;
  public static int material_ic_calendar_black_24dp = 2131231318;
  public static int material_ic_clear_black_24dp = 2131231319;
  public static int material_ic_edit_black_24dp = 2131231320;
  public static int material_ic_keyboard_arrow_left_black_24dp = 2131231321;
  public static int material_ic_keyboard_arrow_next_black_24dp = 2131231322;
  public static int material_ic_keyboard_arrow_previous_black_24dp = 2131231323;
  public static int material_ic_keyboard_arrow_right_black_24dp = 2131231324;
  public static int material_ic_menu_arrow_down_black_24dp = 2131231325;
  public static int material_ic_menu_arrow_up_black_24dp = 2131231326;
  /**
   * A run of 46 fields starts here and goes from 2131231339 to 2131231384 with no number skipped,
   * spanning the mtrl_, navigation_ and notification_ names. In this stretch, value minus
   * 2131231339 is the position; for instance, mtrl_switch_thumb at 2131231363 is at position 24.
   */
  public static int mtrl_bottomsheet_drag_handle = 2131231339;
  public static int mtrl_checkbox_button = 2131231340;
  public static int mtrl_checkbox_button_checked_unchecked = 2131231341;
  public static int mtrl_checkbox_button_icon = 2131231342;
  public static int mtrl_checkbox_button_icon_checked_indeterminate = 2131231343;
  public static int mtrl_checkbox_button_icon_checked_unchecked = 2131231344;
  public static int mtrl_checkbox_button_icon_indeterminate_checked = 2131231345;
  public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231346;
  public static int mtrl_checkbox_button_icon_unchecked_checked = 2131231347;
  public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231348;
  public static int mtrl_checkbox_button_unchecked_checked = 2131231349;
  public static int mtrl_dialog_background = 2131231350;
  public static int mtrl_dropdown_arrow = 2131231351;
  public static int mtrl_ic_arrow_drop_down = 2131231352;
  public static int mtrl_ic_arrow_drop_up = 2131231353;
  public static int mtrl_ic_cancel = 2131231354;
  public static int mtrl_ic_check_mark = 2131231355;
  public static int mtrl_ic_checkbox_checked = 2131231356;
  public static int mtrl_ic_checkbox_unchecked = 2131231357;
  public static int mtrl_ic_error = 2131231358;
  public static int mtrl_ic_indeterminate = 2131231359;
  public static int mtrl_navigation_bar_item_background = 2131231360;
  public static int mtrl_popupmenu_background = 2131231361;
  public static int mtrl_popupmenu_background_overlay = 2131231362;
  public static int mtrl_switch_thumb = 2131231363;
  public static int mtrl_switch_thumb_checked = 2131231364;
  public static int mtrl_switch_thumb_checked_pressed = 2131231365;
  public static int mtrl_switch_thumb_checked_unchecked = 2131231366;
  public static int mtrl_switch_thumb_pressed = 2131231367;
  public static int mtrl_switch_thumb_pressed_checked = 2131231368;
  public static int mtrl_switch_thumb_pressed_unchecked = 2131231369;
  public static int mtrl_switch_thumb_unchecked = 2131231370;
  public static int mtrl_switch_thumb_unchecked_checked = 2131231371;
  public static int mtrl_switch_thumb_unchecked_pressed = 2131231372;
  public static int mtrl_switch_track = 2131231373;
  public static int mtrl_switch_track_decoration = 2131231374;
  public static int mtrl_tabs_default_indicator = 2131231375;
  public static int navigation_empty_icon = 2131231376;
  public static int notification_action_background = 2131231377;
  public static int notification_bg = 2131231378;
  public static int notification_bg_low = 2131231379;
  public static int notification_bg_low_normal = 2131231380;
  public static int notification_bg_low_pressed = 2131231381;
  public static int notification_bg_normal = 2131231382;
  public static int notification_bg_normal_pressed = 2131231383;
  public static int notification_icon_background = 2131231384;
  /**
   * The number 2131231385 is skipped between notification_icon_background and this field. The last
   * four fields of this stretch take 2131231386 to 2131231389, which ends the run just before the
   * largest gap in the table.
   */
  public static int notification_template_icon_bg = 2131231386;
  public static int notification_template_icon_low_bg = 2131231387;
  public static int notification_tile_bg = 2131231388;
  public static int notify_panel_notification_icon_bg = 2131231389;
  /**
   * The largest gap in the table lies just before this field: the 330 numbers 2131231390 through
   * 2131231719 name no field. The value here is therefore 331 above the one on the previous line.
   */
  public static int replied_message_vertical_bar_separator_background = 2131231720;
  /**
   * This value is three above the previous field, with 2131231721 and 2131231722 unused. Nine more
   * numbers, 2131231724 to 2131231732, are skipped before the next run begins.
   */
  public static int rounded_top_corners = 2131231723;
  /**
   * The biggest contiguous run starts here and lasts 265 fields, from 2131231733 to 2131231997 at
   * siq_video_detail_bg. It crosses from this prefix to shooting and then to siq_ without a skip.
   * Inside it, value minus 2131231733 gives the zero-based position; shooting at 2131231985 is at
   * position 252.
   */
  public static int salesiq_actions_card_bg = 2131231733;
  public static int salesiq_aeroplane = 2131231734;
  public static int salesiq_ambulance = 2131231735;
  public static int salesiq_angel = 2131231736;
  public static int salesiq_angry = 2131231737;
  public static int salesiq_anxious = 2131231738;
  public static int salesiq_archery = 2131231739;
  public static int salesiq_articles_empty = 2131231740;
  public static int salesiq_athlete = 2131231741;
  public static int salesiq_attachment_download_bg = 2131231742;
  public static int salesiq_auditorium = 2131231743;
  public static int salesiq_awe = 2131231744;
  public static int salesiq_badge_background = 2131231745;
  public static int salesiq_badminton = 2131231746;
  public static int salesiq_badminton_player = 2131231747;
  public static int salesiq_baseball = 2131231748;
  public static int salesiq_basketball = 2131231749;
  public static int salesiq_basketball_player = 2131231750;
  public static int salesiq_batsman = 2131231751;
  public static int salesiq_batter = 2131231752;
  public static int salesiq_bg_form_error = 2131231753;
  public static int salesiq_bg_form_idle = 2131231754;
  public static int salesiq_biceps = 2131231755;
  public static int salesiq_bicycle = 2131231756;
  public static int salesiq_birthday = 2131231757;
  public static int salesiq_blush = 2131231758;
  public static int salesiq_bored = 2131231759;
  public static int salesiq_bowler = 2131231760;
  public static int salesiq_boxing = 2131231761;
  public static int salesiq_breakboy = 2131231762;
  public static int salesiq_breakgirl = 2131231763;
  public static int salesiq_bronze = 2131231764;
  public static int salesiq_bug = 2131231765;
  public static int salesiq_bus = 2131231766;
  public static int salesiq_byebye = 2131231767;
  public static int salesiq_cafetaria = 2131231768;
  public static int salesiq_calendar = 2131231769;
  public static int salesiq_cancel_icon = 2131231770;
  public static int salesiq_canoeing = 2131231771;
  public static int salesiq_car = 2131231772;
  public static int salesiq_champagne = 2131231773;
  public static int salesiq_chat_feedback_close_indicator_bg = 2131231774;
  public static int salesiq_chat_time_sender_separator = 2131231775;
  public static int salesiq_chat_widget_input_name_bg = 2131231776;
  public static int salesiq_chatcard_image_bg = 2131231777;
  public static int salesiq_chess = 2131231778;
  public static int salesiq_chess_player = 2131231779;
  public static int salesiq_chicken = 2131231780;
  public static int salesiq_chrishmas = 2131231781;
  public static int salesiq_circle_bg = 2131231782;
  public static int salesiq_clap = 2131231783;
  public static int salesiq_coffee = 2131231784;
  public static int salesiq_conversation_empty = 2131231785;
  public static int salesiq_cool = 2131231786;
  public static int salesiq_copy_icon = 2131231787;
  public static int salesiq_cricket = 2131231788;
  public static int salesiq_cruiser_bike = 2131231789;
  public static int salesiq_curious = 2131231790;
  public static int salesiq_discus_throw = 2131231791;
  public static int salesiq_diving = 2131231792;
  public static int salesiq_doubt = 2131231793;
  public static int salesiq_download_arrow = 2131231794;
  public static int salesiq_drawable_top_shadow = 2131231795;
  public static int salesiq_eid_mubarak = 2131231796;
  public static int salesiq_equestrian = 2131231797;
  public static int salesiq_evil = 2131231798;
  public static int salesiq_facepalm = 2131231799;
  public static int salesiq_failed_icon = 2131231800;
  public static int salesiq_faint = 2131231801;
  public static int salesiq_feedback_editext_bg = 2131231802;
  public static int salesiq_feedback_submit_background = 2131231803;
  public static int salesiq_feelingcold = 2131231804;
  public static int salesiq_feelingwarm = 2131231805;
  public static int salesiq_female_cyclist = 2131231806;
  public static int salesiq_female_runner = 2131231807;
  public static int salesiq_female_swimmer = 2131231808;
  public static int salesiq_female_tennis_player = 2131231809;
  public static int salesiq_female_tt_player = 2131231810;
  public static int salesiq_female_volleyball_player = 2131231811;
  public static int salesiq_fencing = 2131231812;
  public static int salesiq_file_extension_background = 2131231813;
  public static int salesiq_fire = 2131231814;
  public static int salesiq_fire_engine = 2131231815;
  public static int salesiq_fireextinguisher = 2131231816;
  public static int salesiq_fireworks = 2131231817;
  public static int salesiq_firstaid = 2131231818;
  public static int salesiq_flag = 2131231819;
  public static int salesiq_food = 2131231820;
  public static int salesiq_foosball = 2131231821;
  public static int salesiq_football = 2131231822;
  public static int salesiq_football_player = 2131231823;
  public static int salesiq_garden = 2131231824;
  public static int salesiq_giftbox = 2131231825;
  public static int salesiq_globe_america = 2131231826;
  public static int salesiq_globe_asia = 2131231827;
  public static int salesiq_globe_europe = 2131231828;
  public static int salesiq_gold_medal = 2131231829;
  public static int salesiq_golf = 2131231830;
  public static int salesiq_golfer = 2131231831;
  public static int salesiq_grinning = 2131231832;
  public static int salesiq_gym = 2131231833;
  public static int salesiq_gymnast = 2131231834;
  public static int salesiq_hammer_throw = 2131231835;
  public static int salesiq_happy = 2131231836;
  public static int salesiq_headache = 2131231837;
  public static int salesiq_high_jump = 2131231838;
  public static int salesiq_hockey = 2131231839;
  public static int salesiq_hockey_player = 2131231840;
  public static int salesiq_home = 2131231841;
  public static int salesiq_hurdles = 2131231842;
  public static int salesiq_ic_audio = 2131231843;
  public static int salesiq_ic_close = 2131231844;
  public static int salesiq_ic_dropdown = 2131231845;
  public static int salesiq_ic_keyboard_arrow_down = 2131231846;
  public static int salesiq_ic_resend = 2131231847;
  public static int salesiq_ic_video = 2131231848;
  public static int salesiq_ic_wow = 2131231849;
  public static int salesiq_idea = 2131231850;
  public static int salesiq_injured = 2131231851;
  public static int salesiq_javelin_throw = 2131231852;
  public static int salesiq_jealous = 2131231853;
  public static int salesiq_joy = 2131231854;
  public static int salesiq_judo = 2131231855;
  public static int salesiq_kaaba = 2131231856;
  public static int salesiq_karate = 2131231857;
  public static int salesiq_laptop = 2131231858;
  public static int salesiq_library = 2131231859;
  public static int salesiq_linkicon_default = 2131231860;
  public static int salesiq_links_list_bg = 2131231861;
  public static int salesiq_long_jump = 2131231862;
  public static int salesiq_love = 2131231863;
  public static int salesiq_mail_room = 2131231864;
  public static int salesiq_male_cyclist = 2131231865;
  public static int salesiq_male_runner = 2131231866;
  public static int salesiq_male_swimmer = 2131231867;
  public static int salesiq_male_tennis_player = 2131231868;
  public static int salesiq_male_tt_player = 2131231869;
  public static int salesiq_male_volleyball_player = 2131231870;
  public static int salesiq_mandancing = 2131231871;
  public static int salesiq_medicine = 2131231872;
  public static int salesiq_messagecontainer_background_operator = 2131231873;
  public static int salesiq_messagecontainer_background_visitor = 2131231874;
  public static int salesiq_milestone = 2131231875;
  public static int salesiq_motor_scooter = 2131231876;
  public static int salesiq_namaste = 2131231877;
  public static int salesiq_neutral = 2131231878;
  public static int salesiq_newyear = 2131231879;
  public static int salesiq_notification_small_default = 2131231880;
  public static int salesiq_office = 2131231881;
  public static int salesiq_operator_default_dark = 2131231882;
  public static int salesiq_operator_default_light = 2131231883;
  public static int salesiq_parking = 2131231884;
  public static int salesiq_party = 2131231885;
  public static int salesiq_passenger_ship = 2131231886;
  public static int salesiq_peanuts = 2131231887;
  public static int salesiq_pharmacy = 2131231888;
  public static int salesiq_pitcher = 2131231889;
  public static int salesiq_playground = 2131231890;
  public static int salesiq_pole_vault = 2131231891;
  public static int salesiq_police_car = 2131231892;
  public static int salesiq_poop = 2131231893;
  public static int salesiq_prechatform_submit_button_bg = 2131231894;
  public static int salesiq_processor = 2131231895;
  /**
   * Values in this run are consecutive, so a new field placed here in alphabetical order has no
   * free number of its own. It would either reuse a taken number, giving two names one value, or
   * break the rising order. Keeping both rules means taking a new field's number from one of the
   * gaps.
   */
  public static int salesiq_rasinghand = 2131231896;
  public static int salesiq_razz = 2131231897;
  public static int salesiq_refugee = 2131231898;
  public static int salesiq_relaxed = 2131231899;
  public static int salesiq_replay_icon = 2131231900;
  public static int salesiq_report = 2131231901;
  public static int salesiq_ripple = 2131231902;
  public static int salesiq_running = 2131231903;
  public static int salesiq_rythmic_gymnastics = 2131231904;
  public static int salesiq_sad = 2131231905;
  public static int salesiq_santa = 2131231906;
  public static int salesiq_search = 2131231907;
  public static int salesiq_search_empty = 2131231908;
  public static int salesiq_search_toolbar_bg = 2131231909;
  public static int salesiq_security = 2131231910;
  public static int salesiq_server = 2131231911;
  public static int salesiq_shooting = 2131231912;
  public static int salesiq_shotput_throw = 2131231913;
  public static int salesiq_shutup = 2131231914;
  public static int salesiq_sick = 2131231915;
  public static int salesiq_silver_medal = 2131231916;
  public static int salesiq_singing = 2131231917;
  public static int salesiq_sleepy = 2131231918;
  public static int salesiq_smile = 2131231919;
  public static int salesiq_smirk = 2131231920;
  public static int salesiq_snooker = 2131231921;
  public static int salesiq_snooker_player = 2131231922;
  public static int salesiq_sports_bike = 2131231923;
  public static int salesiq_store = 2131231924;
  public static int salesiq_stressed = 2131231925;
  public static int salesiq_stroked_rounded_corners = 2131231926;
  public static int salesiq_supersm = 2131231927;
  public static int salesiq_surprise = 2131231928;
  public static int salesiq_tab_indicator = 2131231929;
  public static int salesiq_table_tennis = 2131231930;
  public static int salesiq_target = 2131231931;
  public static int salesiq_task = 2131231932;
  public static int salesiq_taxi = 2131231933;
  public static int salesiq_tennis = 2131231934;
  public static int salesiq_tensed = 2131231935;
  public static int salesiq_thinking = 2131231936;
  public static int salesiq_thug = 2131231937;
  public static int salesiq_thumbsdown = 2131231938;
  public static int salesiq_thumbsup = 2131231939;
  public static int salesiq_timer_sdk = 2131231940;
  public static int salesiq_tired = 2131231941;
  public static int salesiq_train = 2131231942;
  public static int salesiq_typing_background = 2131231943;
  public static int salesiq_upset = 2131231944;
  public static int salesiq_vector_angry = 2131231945;
  public static int salesiq_vector_audio_icon = 2131231946;
  public static int salesiq_vector_bot = 2131231947;
  public static int salesiq_vector_bot_default = 2131231948;
  public static int salesiq_vector_calendar = 2131231949;
  public static int salesiq_vector_camera = 2131231950;
  public static int salesiq_vector_cancel_dark = 2131231951;
  public static int salesiq_vector_cancel_light = 2131231952;
  public static int salesiq_vector_dislike = 2131231953;
  public static int salesiq_vector_dislike_flat = 2131231954;
  public static int salesiq_vector_endchat_timer = 2131231955;
  public static int salesiq_vector_excited = 2131231956;
  public static int salesiq_vector_happy = 2131231957;
  public static int salesiq_vector_image = 2131231958;
  public static int salesiq_vector_like = 2131231959;
  public static int salesiq_vector_like_flat = 2131231960;
  public static int salesiq_vector_location_radius = 2131231961;
  public static int salesiq_vector_mylocation = 2131231962;
  public static int salesiq_vector_nav_left = 2131231963;
  public static int salesiq_vector_nav_right = 2131231964;
  public static int salesiq_vector_nav_right_dark = 2131231965;
  public static int salesiq_vector_neutral = 2131231966;
  public static int salesiq_vector_sad = 2131231967;
  public static int salesiq_vector_screenshot = 2131231968;
  public static int salesiq_vector_send = 2131231969;
  public static int salesiq_vector_star = 2131231970;
  public static int salesiq_victory = 2131231971;
  public static int salesiq_visibility = 2131231972;
  public static int salesiq_visibility_off = 2131231973;
  public static int salesiq_volleyball = 2131231974;
  public static int salesiq_weightlifting = 2131231975;
  public static int salesiq_widget_input_send = 2131231976;
  public static int salesiq_wink = 2131231977;
  public static int salesiq_womandancing = 2131231978;
  public static int salesiq_worry = 2131231979;
  public static int salesiq_wrestling = 2131231980;
  public static int salesiq_yoga = 2131231981;
  public static int salesiq_yoyo = 2131231982;
  public static int salesiq_yuck = 2131231983;
  public static int salesiq_yummy = 2131231984;
  /**
   * shooting sorts after the names above because its second character h comes after a. It sorts
   * before the siq_ names because h comes before i. Its value, 2131231985, continues the run with
   * no skip.
   */
  public static int shooting = 2131231985;
  public static int siq_alert_dialog_background = 2131231986;
  public static int siq_article_and_sub_category_separator = 2131231987;
  public static int siq_calendar_icon = 2131231988;
  public static int siq_dialog_background = 2131231989;
  public static int siq_mobilisten_alert_dialog_background = 2131231990;
  public static int siq_mobilisten_alert_dialog_background_with_rounded_corners = 2131231991;
  public static int siq_pop_menu_background = 2131231992;
  public static int siq_queue_position_background = 2131231993;
  public static int siq_rounded_corners = 2131231994;
  public static int siq_system_generated = 2131231995;
  public static int siq_system_generated_dark = 2131231996;
  public static int siq_video_detail_bg = 2131231997;
  /**
   * The number 2131231998 is unused, so this field's value breaks the long run by one. The 172
   * numbers 2131232000 to 2131232171 then follow unused before the next field.
   */
  public static int startchat_background = 2131231999;
  /**
   * These two fields take 2131232172 and 2131232173, and 2131232174 is skipped before the
   * following pair at 2131232175 and 2131232176.
   */
  public static int suggestion_parent_background = 2131232172;
  public static int test_level_drawable = 2131232173;
  public static int tooltip_frame_dark = 2131232175;
  public static int tooltip_frame_light = 2131232176;
  /**
   * Last and highest value, 2131232186, ten above tooltip_frame_light at 2131232176, with the nine
   * numbers between them unused. No field holds a larger number, so this value bounds the range
   * from above.
   */
  public static int white_background = 2131232186;
}
