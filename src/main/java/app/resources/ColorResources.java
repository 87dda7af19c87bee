/*
 * Holds named integer values for UI colors as public static fields of an abstract class, so code
 * reads them by name through the class, such as ColorResources.white, and never needs an instance.
 * The class has no methods or logic; its only state is these fields, each assigned once when the
 * class is initialized. Every value is distinct and values rise in declaration order, but with
 * gaps, so any lookup must go by field name rather than by arithmetic on a known value. Because
 * the fields are not final, they are not compile-time constants: they cannot be switch case
 * labels, they are not inlined into other classes, and an assignment at run time changes what
 * every later read returns.
 */
package app.resources;

// Colors about UI
public abstract class ColorResources {
    /**
     * Many names here differ only in a _dark or _light suffix, and for most such pairs the _dark
     * value is exactly one below the _light value, as with these two (2131099648 and 2131099649);
     * code must still read both fields rather than add or subtract one.
     */
    public static int abc_background_cache_hint_selector_material_dark = 2131099648;
    public static int abc_background_cache_hint_selector_material_light = 2131099649;
    public static int abc_btn_colored_borderless_text_material = 2131099650;
    public static int abc_btn_colored_text_material = 2131099651;
    public static int abc_color_highlight_material = 2131099652;
    public static int abc_decor_view_status_guard = 2131099653;
    public static int abc_decor_view_status_guard_light = 2131099654;
    public static int abc_hint_foreground_material_dark = 2131099655;
    public static int abc_hint_foreground_material_light = 2131099656;
    public static int abc_primary_text_disable_only_material_dark = 2131099657;
    public static int abc_primary_text_disable_only_material_light = 2131099658;
    public static int abc_primary_text_material_dark = 2131099659;
    public static int abc_primary_text_material_light = 2131099660;
    /**
     * The base field and its _normal, _pressed and _selected variants hold four consecutive
     * values, 2131099661 to 2131099664, in that declaration order.
     */
    public static int abc_search_url_text = 2131099661;
    public static int abc_search_url_text_normal = 2131099662;
    public static int abc_search_url_text_pressed = 2131099663;
    public static int abc_search_url_text_selected = 2131099664;
    public static int abc_secondary_text_material_dark = 2131099665;
    public static int abc_secondary_text_material_light = 2131099666;
    /**
     * The six abc_tint fields run without a gap from 2131099667 to 2131099672, so they stay
     * contiguous only as long as none is added or removed between them.
     */
    public static int abc_tint_btn_checkable = 2131099667;
    public static int abc_tint_default = 2131099668;
    public static int abc_tint_edittext = 2131099669;
    public static int abc_tint_seek_thumb = 2131099670;
    public static int abc_tint_spinner = 2131099671;
    public static int abc_tint_switch_track = 2131099672;
    public static int accent_material_dark = 2131099673;
    public static int accent_material_light = 2131099674;
    /**
     * Values jump here: accent_material_light is 2131099674 and this field is 2131099683, so
     * 2131099675, the next number after a known value, belongs to no field in this class.
     */
    public static int androidx_core_ripple_material_light = 2131099683;
    public static int androidx_core_secondary_text_default_material_light = 2131099684;
    /**
     * Each of the prefixed sets that begins here has exactly three fields, _primary, _primary_dark
     * and _secondary, holding consecutive values; this set takes 2131099685 to 2131099687 and the
     * azure set follows at 2131099688.
     */
    public static int aquamarine_primary = 2131099685;
    public static int aquamarine_primary_dark = 2131099686;
    public static int aquamarine_secondary = 2131099687;
    public static int azure_primary = 2131099688;
    public static int azure_primary_dark = 2131099689;
    public static int azure_secondary = 2131099690;
    public static int background_floating_material_dark = 2131099692;
    public static int background_floating_material_light = 2131099693;
    public static int background_material_dark = 2131099694;
    public static int background_material_light = 2131099695;
    /**
     * The notification background and the two offer backgrounds are consecutive (2131099696 to
     * 2131099698), and within the offer pair failure comes one below success.
     */
    public static int bg_notification = 2131099696;
    public static int bg_offer_failure = 2131099697;
    public static int bg_offer_success = 2131099698;
    /**
     * After black at 2131099700 the next field is 2131099712, a gap of twelve unused numbers in
     * this class.
     */
    public static int black = 2131099700;
    public static int blue_button_disabled_state = 2131099712;
    public static int bright_foreground_disabled_material_dark = 2131099713;
    public static int bright_foreground_disabled_material_light = 2131099714;
    public static int bright_foreground_inverse_material_dark = 2131099715;
    public static int bright_foreground_inverse_material_light = 2131099716;
    public static int bright_foreground_material_dark = 2131099717;
    public static int bright_foreground_material_light = 2131099718;
    public static int button_material_dark = 2131099725;
    public static int button_material_light = 2131099726;
    public static int card_background_color = 2131099731;
    public static int cardview_dark_background = 2131099732;
    public static int cardview_light_background = 2131099733;
    public static int cardview_shadow_end_color = 2131099734;
    public static int cardview_shadow_start_color = 2131099735;
    /**
     * colorAccent and colorAccentLight are consecutive (2131099737 and 2131099738), but
     * colorPrimary starts fourteen higher at 2131099751, followed by its dark and secondary
     * values.
     */
    public static int colorAccent = 2131099737;
    public static int colorAccentLight = 2131099738;
    public static int colorPrimary = 2131099751;
    public static int colorPrimaryDark = 2131099752;
    public static int colorSecondary = 2131099753;
    /**
     * This _dark base is 2131099778 and the matching _light base is 2131099783, five apart rather
     * than one, because the four suffixed _dark variants sit between them.
     */
    public static int common_google_signin_btn_text_dark = 2131099778;
    public static int common_google_signin_btn_text_dark_default = 2131099779;
    public static int common_google_signin_btn_text_dark_disabled = 2131099780;
    public static int common_google_signin_btn_text_dark_focused = 2131099781;
    public static int common_google_signin_btn_text_dark_pressed = 2131099782;
    public static int common_google_signin_btn_text_light = 2131099783;
    public static int common_google_signin_btn_text_light_default = 2131099784;
    public static int common_google_signin_btn_text_light_disabled = 2131099785;
    public static int common_google_signin_btn_text_light_focused = 2131099786;
    public static int common_google_signin_btn_text_light_pressed = 2131099787;
    public static int common_google_signin_btn_tint = 2131099788;
    /**
     * The coral and crimson sets together fill six consecutive values, 2131099789 to 2131099794,
     * each set following the three-field pattern.
     */
    public static int coral_primary = 2131099789;
    public static int coral_primary_dark = 2131099790;
    public static int coral_secondary = 2131099791;
    public static int crimson_primary = 2131099792;
    public static int crimson_primary_dark = 2131099793;
    public static int crimson_secondary = 2131099794;
    public static int dark_blue = 2131099795;
    public static int dark_gray = 2131099796;
    public static int dark_gray_primer = 2131099797;
    public static int delete_color = 2131099798;
    public static int design_bottom_navigation_shadow_color = 2131099799;
    public static int design_default_color_primary = 2131099821;
    public static int design_default_color_primary_dark = 2131099822;
    public static int design_error = 2131099827;
    /**
     * The seven fab shadow and stroke fields run without a gap from 2131099828 to 2131099834.
     */
    public static int design_fab_shadow_end_color = 2131099828;
    public static int design_fab_shadow_mid_color = 2131099829;
    public static int design_fab_shadow_start_color = 2131099830;
    public static int design_fab_stroke_end_inner_color = 2131099831;
    public static int design_fab_stroke_end_outer_color = 2131099832;
    public static int design_fab_stroke_top_inner_color = 2131099833;
    public static int design_fab_stroke_top_outer_color = 2131099834;
    public static int design_snackbar_background_color = 2131099836;
    public static int dim_background = 2131099837;
    public static int dim_foreground_disabled_material_dark = 2131099839;
    public static int dim_foreground_disabled_material_light = 2131099840;
    public static int dim_foreground_material_dark = 2131099841;
    public static int dim_foreground_material_light = 2131099842;
    /**
     * disable is a single field, 2131099843, with no _dark or _light partner.
     */
    public static int disable = 2131099843;
    public static int error_color_material_dark = 2131099849;
    public static int error_color_material_light = 2131099850;
    public static int faint_gray = 2131099851;
    public static int faint_pink = 2131099852;
    public static int faint_white = 2131099853;
    public static int faint_yellow = 2131099854;
    public static int foreground_material_dark = 2131099856;
    public static int foreground_material_light = 2131099857;
    /**
     * The golden set, 2131099868 to 2131099870, keeps the same primary, primary-dark, secondary
     * order as every other three-field set.
     */
    public static int golden_primary = 2131099868;
    public static int golden_primary_dark = 2131099869;
    public static int golden_secondary = 2131099870;
    /**
     * The gray set is declared before gray_bd and gray_divider, whose names sort earlier, which
     * shows declarations follow ascending values rather than name order.
     */
    public static int gray_primary = 2131099872;
    public static int gray_primary_dark = 2131099873;
    public static int gray_secondary = 2131099874;
    public static int gray_alfamart = 2131099879;
    public static int gray_bd = 2131099880;
    public static int gray_divider = 2131099882;
    public static int green_forest_primary = 2131099883;
    public static int green_forest_primary_dark = 2131099884;
    public static int green_forest_secondary = 2131099885;
    public static int grey_f1 = 2131099887;
    public static int highlighted_text_material_dark = 2131099889;
    public static int highlighted_text_material_light = 2131099890;
    public static int hot_pink_primary = 2131099891;
    public static int hot_pink_primary_dark = 2131099892;
    public static int hot_pink_secondary = 2131099893;
    /**
     * inactiveTabColor stands alone between two three-field sets, at 2131099895.
     */
    public static int inactiveTabColor = 2131099895;
    public static int indigo_primary = 2131099896;
    public static int indigo_primary_dark = 2131099897;
    public static int indigo_secondary = 2131099898;
    public static int khaki_primary = 2131099904;
    public static int khaki_primary_dark = 2131099905;
    public static int khaki_secondary = 2131099906;
    public static int lavender_primary = 2131099907;
    public static int lavender_primary_dark = 2131099908;
    public static int lavender_secondary = 2131099909;
    public static int light_gray = 2131099911;
    public static int light_gray_min = 2131099913;
    public static int lighter_gray = 2131099914;
    public static int lime_primary = 2131099915;
    public static int lime_primary_dark = 2131099916;
    public static int lime_secondary = 2131099917;
    /**
     * The largest gap between neighbours is here: lime_secondary is 2131099917 and maroon_primary
     * is 2131100353, a difference of 436.
     */
    public static int maroon_primary = 2131100353;
    public static int maroon_primary_dark = 2131100354;
    public static int maroon_secondary = 2131100355;
    public static int material_blue_grey_800 = 2131100356;
    public static int material_blue_grey_900 = 2131100357;
    public static int material_blue_grey_950 = 2131100358;
    public static int material_deep_teal_200 = 2131100360;
    public static int material_deep_teal_500 = 2131100361;
    /**
     * The numeric suffixes do not follow numeric order: material_grey_50 is 2131100439, one above
     * material_grey_300 at 2131100438, so suffix numbers cannot be used to order or derive these
     * values.
     */
    public static int material_grey = 2131100436;
    public static int material_grey_100 = 2131100437;
    public static int material_grey_300 = 2131100438;
    public static int material_grey_50 = 2131100439;
    public static int material_grey_600 = 2131100440;
    public static int material_grey_800 = 2131100441;
    public static int material_grey_850 = 2131100442;
    public static int material_grey_900 = 2131100443;
    public static int minty_primary = 2131100521;
    public static int minty_primary_dark = 2131100522;
    public static int minty_secondary = 2131100523;
    /**
     * The mtrl fields are mostly consecutive but skip numbers, for example 2131100526 to
     * 2131100528, so their count cannot be worked out from the first and last values.
     */
    public static int mtrl_btn_bg_color_selector = 2131100524;
    public static int mtrl_btn_ripple_color = 2131100525;
    public static int mtrl_btn_stroke_color_selector = 2131100526;
    public static int mtrl_btn_text_btn_ripple_color = 2131100528;
    public static int mtrl_btn_text_color_disabled = 2131100529;
    public static int mtrl_btn_text_color_selector = 2131100530;
    public static int mtrl_btn_transparent_bg_color = 2131100531;
    public static int mtrl_chip_background_color = 2131100536;
    public static int mtrl_chip_close_icon_tint = 2131100537;
    public static int mtrl_chip_text_color = 2131100539;
    public static int mtrl_fab_ripple_color = 2131100546;
    public static int mtrl_scrim_color = 2131100563;
    public static int mtrl_tabs_colored_ripple_color = 2131100568;
    public static int mtrl_tabs_icon_color_selector = 2131100569;
    public static int mtrl_tabs_icon_color_selector_colored = 2131100570;
    public static int mtrl_tabs_legacy_text_color_selector = 2131100571;
    public static int mtrl_tabs_ripple_color = 2131100572;
    public static int mtrl_text_btn_text_color_selector = 2131100573;
    public static int mtrl_textinput_default_box_stroke_color = 2131100574;
    public static int mtrl_textinput_disabled_color = 2131100575;
    public static int mtrl_textinput_filled_box_default_background_color = 2131100576;
    public static int mtrl_textinput_hovered_box_stroke_color = 2131100578;
    /**
     * The navy_blue set, 2131100579 to 2131100581, is one of eighteen three-field sets declared in
     * this class.
     */
    public static int navy_blue_primary = 2131100579;
    public static int navy_blue_primary_dark = 2131100580;
    public static int navy_blue_secondary = 2131100581;
    public static int notification_action_color_filter = 2131100583;
    public static int notification_icon_bg_color = 2131100585;
    public static int notification_material_background_media_default_color = 2131100586;
    public static int olive_primary = 2131100587;
    public static int olive_primary_dark = 2131100588;
    public static int olive_secondary = 2131100589;
    /**
     * The three payment status fields are consecutive, failed at 2131100598, pending at 2131100599
     * and success at 2131100600, in that order.
     */
    public static int payment_status_failed = 2131100598;
    public static int payment_status_pending = 2131100599;
    public static int payment_status_success = 2131100600;
    public static int primary_dark_material_dark = 2131100678;
    public static int primary_dark_material_light = 2131100679;
    public static int primary_material_dark = 2131100680;
    public static int primary_material_light = 2131100681;
    public static int primary_text_default_material_dark = 2131100684;
    public static int primary_text_default_material_light = 2131100685;
    public static int primary_text_disabled_material_dark = 2131100686;
    public static int primary_text_disabled_material_light = 2131100687;
    /**
     * promoAmount, promoBadge and red are consecutive (2131100688 to 2131100690) although their
     * names share no prefix.
     */
    public static int promoAmount = 2131100688;
    public static int promoBadge = 2131100689;
    public static int red = 2131100690;
    public static int ripple_material_dark = 2131100693;
    public static int ripple_material_light = 2131100694;
    public static int salmon_primary = 2131100695;
    public static int salmon_primary_dark = 2131100696;
    public static int salmon_secondary = 2131100697;
    public static int secondary_text_default_material_dark = 2131100700;
    public static int secondary_text_default_material_light = 2131100701;
    public static int secondary_text_disabled_material_dark = 2131100702;
    public static int secondary_text_disabled_material_light = 2131100703;
    /**
     * Values jump again from secondary_text_disabled_material_light at 2131100703 to 2131101064
     * here, a difference of 361.
     */
    public static int switch_thumb_disabled_material_dark = 2131101064;
    public static int switch_thumb_disabled_material_light = 2131101065;
    public static int switch_thumb_material_dark = 2131101066;
    public static int switch_thumb_material_light = 2131101067;
    public static int switch_thumb_normal_material_dark = 2131101068;
    public static int switch_thumb_normal_material_light = 2131101069;
    public static int teal_primary = 2131101070;
    public static int teal_primary_dark = 2131101071;
    public static int teal_secondary = 2131101072;
    /**
     * The text offer pair mirrors the background offer pair: failure at 2131101076 sits one below
     * success at 2131101077.
     */
    public static int text_offer_failure = 2131101076;
    public static int text_offer_success = 2131101077;
    public static int tooltip_background_dark = 2131101079;
    public static int tooltip_background_light = 2131101080;
    /**
     * white is 2131101098, far above black at 2131099700, so the two are not a related pair by
     * value.
     */
    public static int white = 2131101098;
    /**
     * The last ten fields share one prefix and hold the consecutive values 2131101104 to
     * 2131101113, closing the class with its highest values.
     */
    public static int zxing_custom_possible_result_points = 2131101104;
    public static int zxing_custom_result_view = 2131101105;
    public static int zxing_custom_viewfinder_laser = 2131101106;
    public static int zxing_custom_viewfinder_mask = 2131101107;
    public static int zxing_possible_result_points = 2131101108;
    public static int zxing_result_view = 2131101109;
    public static int zxing_status_text = 2131101110;
    public static int zxing_transparent = 2131101111;
    public static int zxing_viewfinder_laser = 2131101112;
    /**
     * This is the largest value in the class, 2131101113, which lies 16382534 below
     * Integer.MAX_VALUE, so adding an offset larger than that to it would overflow an int.
     */
    public static int zxing_viewfinder_mask = 2131101113;
}
