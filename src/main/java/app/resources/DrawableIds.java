/*
 * Holds a flat table of named integer ids for drawables, one public static int field per entry,
 * with no methods or behaviour of its own. The class is abstract and declares no constructor, so
 * it cannot be created with new but can still be subclassed through the implicit constructor.
 * Field names are declared in ascending character order, and the values rise strictly with them,
 * from 2131230876 to 2131232181, so no two fields share a value. The fields are not final, so they
 * are not compile-time constants: the numbers are not copied into callers, and they cannot serve
 * as switch case labels.
 */
package app.resources;

/** Drawable resource ids. */
public abstract class DrawableIds {
    /**
     * Lowest value in the table; this field and the 62 below it, down to the 2131230938 entry,
     * take consecutive values with no gaps: 63 fields over 63 numbers.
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
    /**
     * Value jumps by 3 from the field above (2131230938 to 2131230941), so 2131230939 and
     * 2131230940 belong to no name here, and stepping one id per field does not hold across this
     * boundary.
     */
    public static int abc_switch_thumb_material = 2131230941;
    public static int abc_switch_track_mtrl_alpha = 2131230942;
    public static int abc_tab_indicator_material = 2131230943;
    public static int abc_tab_indicator_mtrl_alpha = 2131230944;
    public static int abc_text_cursor_material = 2131230945;
    /**
     * Another break in the sequence: the field above holds 2131230945 and this one 2131230949,
     * skipping three values, so offsets counted from the start of the table stop matching field
     * positions from here on.
     */
    public static int abc_textfield_activated_mtrl_alpha = 2131230949;
    public static int abc_textfield_default_mtrl_alpha = 2131230950;
    public static int abc_textfield_search_activated_mtrl_alpha = 2131230951;
    public static int abc_textfield_search_default_mtrl_alpha = 2131230952;
    public static int abc_textfield_search_material = 2131230953;
    public static int abc_vector_test = 2131230954;
    /**
     * Values restart after a gap of six (2131230954 to 2131230960), and this field and the next
     * three run consecutively up to 2131230963.
     */
    public static int alfamart = 2131230960;
    public static int alfamidi = 2131230961;
    public static int alto_atm = 2131230962;
    public static int alto_preview = 2131230963;
    /**
     * These two names differ only in their last word and take adjacent values, 2131230971 and
     * 2131230972, after a gap of eight from the field above.
     */
    public static int avd_hide_password = 2131230971;
    public static int avd_show_password = 2131230972;
    /**
     * Four badge entries take 2131230976 to 2131230979 in order, so each is one above the previous
     * field.
     */
    public static int badge_amex = 2131230976;
    public static int badge_default = 2131230977;
    public static int badge_full = 2131230978;
    public static int badge_jcb = 2131230979;
    public static int bca = 2131230981;
    public static int bersama_atm = 2131230982;
    public static int bersama_preview = 2131230983;
    public static int bg_maintenance = 2131230986;
    public static int bni = 2131230987;
    public static int bni_badge = 2131230988;
    public static int bri = 2131230989;
    /**
     * The eight checkbox and radio entries from here down take the unbroken run 2131230990 to
     * 2131230997, with each static-state name followed alphabetically by its matching transition
     * name.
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
     * Single entry between two gaps: it follows 2131230997 by ten and precedes the next run by
     * twenty-five.
     */
    public static int cimb = 2131231007;
    /**
     * This field and the 18 below it form an unbroken run from 2131231032 to 2131231050: 19 fields
     * over 19 values, ordered by the dark, disabled and light name suffixes.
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
    public static int cvv_dialog_image = 2131231054;
    public static int dandan = 2131231055;
    public static int design_fab_background = 2131231056;
    public static int design_ic_visibility = 2131231057;
    public static int design_ic_visibility_off = 2131231058;
    public static int design_password_eye = 2131231059;
    public static int design_snackbar_background = 2131231060;
    /**
     * Gap of thirteen from the field above (2131231060 to 2131231073); the two entries here then
     * take adjacent values.
     */
    public static int googleg_disabled_color_18 = 2131231073;
    public static int googleg_standard_color_18 = 2131231074;
    public static int grey_rounded_background = 2131231077;
    /**
     * The ic_ prefixed entries begin here and run to 2131231241, but their values are scattered,
     * for instance 2131231078 here then 2131231080 on the next line, so no position-based
     * arithmetic holds inside this group.
     */
    public static int ic_akulaku = 2131231078;
    public static int ic_alfamart = 2131231080;
    public static int ic_alfamidi = 2131231081;
    public static int ic_amex = 2131231082;
    public static int ic_amount_detail = 2131231083;
    public static int ic_arrow_right = 2131231088;
    public static int ic_arrow_right_white = 2131231089;
    public static int ic_atm = 2131231093;
    public static int ic_back = 2131231095;
    public static int ic_bca = 2131231097;
    public static int ic_bni = 2131231098;
    public static int ic_bri = 2131231099;
    public static int ic_brimo = 2131231100;
    public static int ic_chevron_down = 2131231113;
    public static int ic_chevron_up = 2131231114;
    public static int ic_cimb = 2131231115;
    public static int ic_close = 2131231118;
    /**
     * The unsuffixed name and its _2, _3 and _4 variants take 2131231123 to 2131231126 in that
     * order, because the shorter name sorts first.
     */
    public static int ic_credit = 2131231123;
    public static int ic_credit_2 = 2131231124;
    public static int ic_credit_3 = 2131231125;
    public static int ic_credit_4 = 2131231126;
    public static int ic_danamon_online = 2131231127;
    public static int ic_dandan = 2131231128;
    public static int ic_delete_black = 2131231129;
    public static int ic_download = 2131231131;
    public static int ic_expand_less = 2131231136;
    public static int ic_expand_more = 2131231137;
    public static int ic_gci = 2131231138;
    public static int ic_gojek = 2131231140;
    public static int ic_gopay = 2131231141;
    public static int ic_gopay_qr = 2131231142;
    public static int ic_gopay_scan = 2131231143;
    public static int ic_gopay_white = 2131231144;
    public static int ic_hints = 2131231149;
    public static int ic_indomaret = 2131231150;
    public static int ic_indosat = 2131231151;
    public static int ic_jcb = 2131231152;
    public static int ic_kioson = 2131231154;
    public static int ic_klikbca = 2131231155;
    public static int ic_klikpay = 2131231156;
    public static int ic_launcher = 2131231157;
    /**
     * This field sorts before the next one because, after their shared prefix, its next character
     * is the digit 2, which precedes the underscore in character-code order; the ordering is by
     * raw characters, not by words.
     */
    public static int ic_mandiri2 = 2131231163;
    public static int ic_mandiri_bill_payment2 = 2131231164;
    public static int ic_mandiri_e_cash = 2131231165;
    public static int ic_mandiri_instrcn = 2131231166;
    public static int ic_mastercard = 2131231167;
    public static int ic_mega = 2131231168;
    /**
     * Three chip entries take 2131231171 to 2131231173 consecutively, and the three entries after
     * them continue the run to 2131231176.
     */
    public static int ic_mtrl_chip_checked_black = 2131231171;
    public static int ic_mtrl_chip_checked_circle = 2131231172;
    public static int ic_mtrl_chip_close_circle = 2131231173;
    public static int ic_no_gopay = 2131231174;
    public static int ic_offer_fail = 2131231175;
    public static int ic_offer_success = 2131231176;
    public static int ic_pay_without_bank_point = 2131231183;
    public static int ic_pending = 2131231188;
    public static int ic_permata = 2131231189;
    public static int ic_plus_new = 2131231192;
    public static int ic_promo = 2131231193;
    public static int ic_reload = 2131231195;
    /**
     * Gap of twenty-one from the field above (2131231195 to 2131231216), the widest jump inside
     * the ic_ group.
     */
    public static int ic_sandbox_badge = 2131231216;
    public static int ic_scan_cam = 2131231217;
    public static int ic_sms = 2131231223;
    public static int ic_status_failed = 2131231225;
    public static int ic_status_pending = 2131231226;
    public static int ic_status_success = 2131231227;
    public static int ic_telkomsel = 2131231228;
    public static int ic_token_key = 2131231233;
    public static int ic_uob = 2131231235;
    public static int ic_veritrans = 2131231237;
    public static int ic_view = 2131231238;
    public static int ic_visa = 2131231239;
    public static int ic_xl = 2131231241;
    /**
     * This field and the 55 instruction_ entries below it share one unbroken run from 2131231243
     * to 2131231298. In a group with exactly one field per step, step n sits at the group's first
     * value plus n minus 1: step 4 of this group is 2131231243 + 3 = 2131231246.
     */
    public static int instruction_alto_1 = 2131231243;
    public static int instruction_alto_2 = 2131231244;
    public static int instruction_alto_3 = 2131231245;
    public static int instruction_alto_4 = 2131231246;
    public static int instruction_alto_5 = 2131231247;
    public static int instruction_alto_6 = 2131231248;
    public static int instruction_alto_7 = 2131231249;
    /**
     * Group starts at 2131231250, directly after the previous group's last value of 2131231249, so
     * group boundaries can be found only from the names, not from the values.
     */
    public static int instruction_atm_bersama_1 = 2131231250;
    public static int instruction_atm_bersama_2 = 2131231251;
    public static int instruction_atm_bersama_3 = 2131231252;
    /**
     * Two step-4 variants take consecutive values, pushing later steps one higher than the plain
     * rule gives: step 5 is 2131231250 + 4 + 1 = 2131231255, not 2131231254.
     */
    public static int instruction_atm_bersama_4_bni = 2131231253;
    public static int instruction_atm_bersama_4_permata = 2131231254;
    public static int instruction_atm_bersama_5 = 2131231255;
    public static int instruction_atm_bersama_6 = 2131231256;
    public static int instruction_atm_bersama_7 = 2131231257;
    /**
     * Group of six steps, 2131231258 to 2131231263; the next group begins at 2131231264 with no
     * gap.
     */
    public static int instruction_bca_1 = 2131231258;
    public static int instruction_bca_2 = 2131231259;
    public static int instruction_bca_3 = 2131231260;
    public static int instruction_bca_4 = 2131231261;
    public static int instruction_bca_5 = 2131231262;
    public static int instruction_bca_6 = 2131231263;
    public static int instruction_bni_1 = 2131231264;
    public static int instruction_bni_2 = 2131231265;
    public static int instruction_bni_3 = 2131231266;
    public static int instruction_bni_4 = 2131231267;
    public static int instruction_bni_5 = 2131231268;
    public static int instruction_bni_6 = 2131231269;
    public static int instruction_bni_7 = 2131231270;
    public static int instruction_bri_1 = 2131231271;
    public static int instruction_bri_2 = 2131231272;
    public static int instruction_bri_3 = 2131231273;
    public static int instruction_bri_4 = 2131231274;
    public static int instruction_bri_5 = 2131231275;
    public static int instruction_bri_6 = 2131231276;
    public static int instruction_bri_7 = 2131231277;
    /**
     * Another six-step group, 2131231278 to 2131231283, so groups in this run differ in length
     * (six or seven steps) and a fixed group size cannot be assumed.
     */
    public static int instruction_mandiri_1 = 2131231278;
    public static int instruction_mandiri_2 = 2131231279;
    public static int instruction_mandiri_3 = 2131231280;
    public static int instruction_mandiri_4 = 2131231281;
    public static int instruction_mandiri_5 = 2131231282;
    public static int instruction_mandiri_6 = 2131231283;
    public static int instruction_permata_1 = 2131231284;
    public static int instruction_permata_2 = 2131231285;
    public static int instruction_permata_3 = 2131231286;
    public static int instruction_permata_4 = 2131231287;
    public static int instruction_permata_5 = 2131231288;
    public static int instruction_permata_6 = 2131231289;
    public static int instruction_permata_7 = 2131231290;
    public static int instruction_prima_1 = 2131231291;
    public static int instruction_prima_2 = 2131231292;
    public static int instruction_prima_3 = 2131231293;
    /**
     * Same shape as the earlier group with two step-4 variants: the group starts at 2131231291, so
     * step 5 lands at 2131231296 rather than 2131231295.
     */
    public static int instruction_prima_4_bni = 2131231294;
    public static int instruction_prima_4_permata = 2131231295;
    public static int instruction_prima_5 = 2131231296;
    public static int instruction_prima_6 = 2131231297;
    public static int instruction_prima_7 = 2131231298;
    /**
     * The instruction_ run ends at 2131231298, and this field follows after a gap of sixteen, with
     * the next field one higher.
     */
    public static int mandiri = 2131231315;
    public static int mandiri_badge = 2131231316;
    public static int maybank = 2131231327;
    public static int midtrans_loader = 2131231337;
    /**
     * This field and the nine below it take the unbroken run 2131231375 to 2131231384.
     */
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
     * Skips 2131231385, so the entries here continue from 2131231386 to 2131231389 after a gap of
     * one.
     */
    public static int notification_template_icon_bg = 2131231386;
    public static int notification_template_icon_low_bg = 2131231387;
    public static int notification_tile_bg = 2131231388;
    public static int notify_panel_notification_icon_bg = 2131231389;
    /**
     * Widest gap so far: 327 above the previous field's 2131231389, with the next field following
     * directly at 2131231717.
     */
    public static int prima_atm = 2131231716;
    public static int prima_preview = 2131231717;
    public static int rounded_notification_background = 2131231722;
    /**
     * Another large jump, 453 above the previous field's 2131231722; this entry and the next take
     * adjacent values.
     */
    public static int tooltip_frame_dark = 2131232175;
    public static int tooltip_frame_light = 2131232176;
    /**
     * The last four entries take 2131232178 to 2131232181 after skipping 2131232177.
     */
    public static int uikit_ic_gopay_qris = 2131232178;
    public static int uikit_ic_shopeepay = 2131232179;
    public static int uikit_ic_shopeepay_qris = 2131232180;
    /**
     * Highest value in the table, so every id declared here lies between 2131230876 and 2131232181
     * inclusive, well inside the int range.
     */
    public static int uikit_ic_shopeepay_white = 2131232181;
}
