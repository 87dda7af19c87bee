/*
 * Maps each symbolic name to one fixed int through public static fields on an abstract class, so
 * callers read values as PaymentStringIds.name and never create an instance. No method here reads
 * or writes the fields; every effect comes from the code that reads them. The values lie between
 * 2131886080 and 2131888545, and each is larger than the one declared above it, following the
 * ASCII order of the names, in which uppercase letters and '_' sort before lowercase letters.
 * Because no field is final, each read fetches the current field value at run time instead of a
 * constant folded into the caller.
 */
package app.resources;

// Android string resource ids used by the payment screens.
public abstract class PaymentStringIds {
    /**
     * Since these fields are not final they are not constant expressions, so none can serve as a
     * case label in a switch, and the first read of any of them triggers initialisation of this
     * class. The three names starting with an uppercase letter come first because ASCII puts 'A'
     * to 'Z' before 'a' to 'z', which gives them the three smallest values, 2131886080 to
     * 2131886082. Each field holds only an int id; whatever its name suggests, the value carries
     * no text, and turning it into text needs an Android resource lookup such as
     * Context.getString(int).
     */
    public static int ISSUE_TRACKER_API_KEY = 2131886080;
    public static int PREFERENCE_PASSWORD = 2131886081;
    public static int UOB_payment_cant_open_deeplink = 2131886082;
    /**
     * From here through abc_toolbar_collapse_description the values run without a break,
     * 2131886083 to 2131886109, which is 27 fields for 27 values. A field added by hand inside
     * this run has no free value left between its neighbours, so any number picked there would
     * repeat one already in use.
     */
    public static int abc_action_bar_home_description = 2131886083;
    public static int abc_action_bar_up_description = 2131886084;
    public static int abc_action_menu_overflow_description = 2131886085;
    public static int abc_action_mode_done = 2131886086;
    public static int abc_activity_chooser_view_see_all = 2131886087;
    public static int abc_activitychooserview_choose_application = 2131886088;
    public static int abc_capital_off = 2131886089;
    public static int abc_capital_on = 2131886090;
    public static int abc_menu_alt_shortcut_label = 2131886091;
    public static int abc_menu_ctrl_shortcut_label = 2131886092;
    public static int abc_menu_delete_shortcut_label = 2131886093;
    public static int abc_menu_enter_shortcut_label = 2131886094;
    public static int abc_menu_function_shortcut_label = 2131886095;
    public static int abc_menu_meta_shortcut_label = 2131886096;
    public static int abc_menu_shift_shortcut_label = 2131886097;
    public static int abc_menu_space_shortcut_label = 2131886098;
    public static int abc_menu_sym_shortcut_label = 2131886099;
    public static int abc_prepend_shortcut_label = 2131886100;
    public static int abc_search_hint = 2131886101;
    public static int abc_searchview_description_clear = 2131886102;
    public static int abc_searchview_description_query = 2131886103;
    public static int abc_searchview_description_search = 2131886104;
    public static int abc_searchview_description_submit = 2131886105;
    public static int abc_searchview_description_voice = 2131886106;
    public static int abc_shareactionprovider_share_with = 2131886107;
    public static int abc_shareactionprovider_share_with_application = 2131886108;
    public static int abc_toolbar_collapse_description = 2131886109;
    /**
     * The values jump from 2131886109 above to 2131886115 here, so no field in this class holds
     * 2131886110 through 2131886114, while the ascending order still holds across the jump. Gaps
     * like this occur throughout the list, so code must never derive one field's id by adding one
     * to its neighbour's.
     */
    public static int activity_bank_transfer_all_bank = 2131886115;
    public static int activity_bank_transfer_bca = 2131886116;
    public static int activity_bank_transfer_mandiri = 2131886117;
    public static int activity_bank_transfer_permata = 2131886118;
    public static int activity_save_credit_card = 2131886119;
    public static int activity_select_bank = 2131886120;
    public static int activity_uob_list = 2131886121;
    public static int add_card_message = 2131886122;
    /**
     * add_card_message above is 2131886122 and this field is 2131886125, so 2131886123 and
     * 2131886124 belong to no field here; the next field then skips again, to 2131886130.
     */
    public static int add_new_card = 2131886125;
    /**
     * The four numbered step fields after this one hold 2131886131 to 2131886134 in step order, so
     * inside this run stepN equals step1 plus N minus 1. That holds only while nothing is inserted
     * between them; the class itself does nothing to keep it.
     */
    public static int akulaku = 2131886130;
    public static int akulaku_instruction_step1 = 2131886131;
    public static int akulaku_instruction_step2 = 2131886132;
    public static int akulaku_instruction_step3 = 2131886133;
    public static int akulaku_instruction_step4 = 2131886134;
    public static int alfamart = 2131886135;
    /**
     * The done_step fields sort ahead of the plain step fields because 'd' precedes 's', so
     * done_step1 to done_step4 take 2131886136 to 2131886139 and come before step0 at 2131886140,
     * even though step0 carries the lower number.
     */
    public static int alfamart_instruction_done_step1 = 2131886136;
    public static int alfamart_instruction_done_step2 = 2131886137;
    public static int alfamart_instruction_done_step3 = 2131886138;
    public static int alfamart_instruction_done_step4 = 2131886139;
    /**
     * This run starts at step0 rather than step1, so it has seven fields, step0 through step6,
     * with values 2131886140 through 2131886146; a loop over its steps that starts at 1 skips the
     * first entry.
     */
    public static int alfamart_instruction_step0 = 2131886140;
    public static int alfamart_instruction_step1 = 2131886141;
    public static int alfamart_instruction_step2 = 2131886142;
    public static int alfamart_instruction_step3 = 2131886143;
    public static int alfamart_instruction_step4 = 2131886144;
    public static int alfamart_instruction_step5 = 2131886145;
    public static int alfamart_instruction_step6 = 2131886146;
    /**
     * From alfamart at 2131886135 down to amount_after_discount at 2131886150 the values are
     * unbroken, 16 fields for 16 values, so the step runs above and these single fields share one
     * continuous stretch.
     */
    public static int all_bank_transfer = 2131886147;
    public static int amex = 2131886148;
    public static int amount = 2131886149;
    public static int amount_after_discount = 2131886150;
    /**
     * The value jumps from 2131886150 to 2131886160 here, leaving 2131886151 through 2131886159,
     * nine values, held by no field in this class.
     */
    public static int api_fail_message = 2131886160;
    public static int app_directory = 2131886161;
    /**
     * app_directory above is 2131886161 and this field is 2131886163, so 2131886162 is held by no
     * field here.
     */
    public static int app_name = 2131886163;
    public static int app_uob = 2131886164;
    public static int appbar_scrolling_view_behavior = 2131886166;
    public static int appli = 2131886167;
    /**
     * After appli at 2131886167 the next value is 2131886183, so the 15 values 2131886168 through
     * 2131886182 belong to no field in this class.
     */
    public static int atm_transfer_steps = 2131886183;
    /**
     * From this field at 2131886186 down to bottom_sheet_behavior at 2131886254 every value is
     * used with no gap, 69 fields for 69 values, which is the longest unbroken run near the top of
     * the class.
     */
    public static int bank_atm_transfer_step1 = 2131886186;
    public static int bank_atm_transfer_step2 = 2131886187;
    public static int bank_atm_transfer_step3 = 2131886188;
    public static int bank_atm_transfer_step4 = 2131886189;
    public static int bank_bca_transfer = 2131886190;
    public static int bank_bni_transfer = 2131886191;
    public static int bank_bri_transfer = 2131886192;
    public static int bank_code = 2131886193;
    public static int bank_details = 2131886194;
    public static int bank_list_header_alto = 2131886195;
    public static int bank_list_header_atm_bersama = 2131886196;
    public static int bank_list_header_prima = 2131886197;
    public static int bank_permata_transfer = 2131886198;
    public static int bank_transfer = 2131886199;
    public static int bbm_money = 2131886200;
    public static int bca_bank_transfer = 2131886201;
    /**
     * Four step runs sit back to back from here: six steps at 2131886202 to 2131886207, one
     * unnumbered field at 2131886208, then runs of six, six and seven steps ending at 2131886227.
     * The last run has a step7, so code that treats every run in this block as six long leaves out
     * its final field.
     */
    public static int bca_instruction_step1 = 2131886202;
    public static int bca_instruction_step2 = 2131886203;
    public static int bca_instruction_step3 = 2131886204;
    public static int bca_instruction_step4 = 2131886205;
    public static int bca_instruction_step5 = 2131886206;
    public static int bca_instruction_step6 = 2131886207;
    public static int bca_klik = 2131886208;
    public static int bca_klik_instruction_step1 = 2131886209;
    public static int bca_klik_instruction_step2 = 2131886210;
    public static int bca_klik_instruction_step3 = 2131886211;
    public static int bca_klik_instruction_step4 = 2131886212;
    public static int bca_klik_instruction_step5 = 2131886213;
    public static int bca_klik_instruction_step6 = 2131886214;
    public static int bca_klik_pay_instruction_step1 = 2131886215;
    public static int bca_klik_pay_instruction_step2 = 2131886216;
    public static int bca_klik_pay_instruction_step3 = 2131886217;
    public static int bca_klik_pay_instruction_step4 = 2131886218;
    public static int bca_klik_pay_instruction_step5 = 2131886219;
    public static int bca_klik_pay_instruction_step6 = 2131886220;
    public static int bca_mbanking_instruction_step1 = 2131886221;
    public static int bca_mbanking_instruction_step2 = 2131886222;
    public static int bca_mbanking_instruction_step3 = 2131886223;
    public static int bca_mbanking_instruction_step4 = 2131886224;
    public static int bca_mbanking_instruction_step5 = 2131886225;
    public static int bca_mbanking_instruction_step6 = 2131886226;
    public static int bca_mbanking_instruction_step7 = 2131886227;
    /**
     * bill_code and billing_address are two separate fields with adjacent values, 2131886228 and
     * 2131886229; their names share a prefix but nothing links them beyond sort order.
     */
    public static int bill_code = 2131886228;
    public static int billing_address = 2131886229;
    /**
     * These runs end in a bare number such as _1 rather than _step1, so the naming scheme differs
     * from group to group and cannot be assumed uniform. The atm run has seven fields at
     * 2131886230 to 2131886236, two single fields follow, then a nine-field internet run at
     * 2131886239 to 2131886247 and a six-field mobile run at 2131886248 to 2131886253.
     */
    public static int bni_atm_instruction_1 = 2131886230;
    public static int bni_atm_instruction_2 = 2131886231;
    public static int bni_atm_instruction_3 = 2131886232;
    public static int bni_atm_instruction_4 = 2131886233;
    public static int bni_atm_instruction_5 = 2131886234;
    public static int bni_atm_instruction_6 = 2131886235;
    public static int bni_atm_instruction_7 = 2131886236;
    public static int bni_bank_transfer = 2131886237;
    public static int bni_debit_online_card = 2131886238;
    public static int bni_internet_instruction_1 = 2131886239;
    public static int bni_internet_instruction_2 = 2131886240;
    public static int bni_internet_instruction_3 = 2131886241;
    public static int bni_internet_instruction_4 = 2131886242;
    public static int bni_internet_instruction_5 = 2131886243;
    public static int bni_internet_instruction_6 = 2131886244;
    public static int bni_internet_instruction_7 = 2131886245;
    public static int bni_internet_instruction_8 = 2131886246;
    public static int bni_internet_instruction_9 = 2131886247;
    public static int bni_mobile_instruction_1 = 2131886248;
    public static int bni_mobile_instruction_2 = 2131886249;
    public static int bni_mobile_instruction_3 = 2131886250;
    public static int bni_mobile_instruction_4 = 2131886251;
    public static int bni_mobile_instruction_5 = 2131886252;
    public static int bni_mobile_instruction_6 = 2131886253;
    /**
     * This field ends the long unbroken run at 2131886254; the next field is 2131886260, so
     * 2131886255 through 2131886259 are held by no field here.
     */
    public static int bottom_sheet_behavior = 2131886254;
    /**
     * From here through btn_scan_card the values run unbroken from 2131886260 to 2131886291, 32
     * fields for 32 values, covering three differently sized instruction runs and two single
     * fields between them.
     */
    public static int bri_atm_instruction_1 = 2131886260;
    public static int bri_atm_instruction_2 = 2131886261;
    public static int bri_atm_instruction_3 = 2131886262;
    public static int bri_atm_instruction_4 = 2131886263;
    public static int bri_atm_instruction_5 = 2131886264;
    public static int bri_atm_instruction_6 = 2131886265;
    public static int bri_atm_instruction_7 = 2131886266;
    public static int bri_bank_transfer = 2131886267;
    /**
     * Under the same prefix this run uses the _stepN form, with five steps at 2131886268 to
     * 2131886272, while the runs around it use a bare _N suffix; both spellings coexist for one
     * prefix, so a name has to be written exactly as declared.
     */
    public static int bri_instruction_step1 = 2131886268;
    public static int bri_instruction_step2 = 2131886269;
    public static int bri_instruction_step3 = 2131886270;
    public static int bri_instruction_step4 = 2131886271;
    public static int bri_instruction_step5 = 2131886272;
    public static int bri_internet_instruction_1 = 2131886273;
    public static int bri_internet_instruction_2 = 2131886274;
    public static int bri_internet_instruction_3 = 2131886275;
    public static int bri_internet_instruction_4 = 2131886276;
    public static int bri_internet_instruction_5 = 2131886277;
    public static int bri_internet_instruction_6 = 2131886278;
    public static int bri_internet_instruction_7 = 2131886279;
    public static int bri_mobile_instruction_1 = 2131886280;
    public static int bri_mobile_instruction_2 = 2131886281;
    public static int bri_mobile_instruction_3 = 2131886282;
    public static int bri_mobile_instruction_4 = 2131886283;
    public static int bri_mobile_instruction_5 = 2131886284;
    public static int bri_mobile_instruction_6 = 2131886285;
    /**
     * The button fields take six consecutive values, 2131886286 to 2131886291; their order is
     * alphabetical, accept, cancel, close, retry, save_card, scan_card, and says nothing about the
     * order the buttons appear anywhere.
     */
    public static int btn_accept = 2131886286;
    public static int btn_cancel = 2131886287;
    public static int btn_close = 2131886288;
    public static int btn_retry = 2131886289;
    public static int btn_save_card = 2131886290;
    public static int btn_scan_card = 2131886291;
    /**
     * After 2131886291 the next value is 2131886301, so the nine values 2131886292 through
     * 2131886300 belong to no field in this class.
     */
    public static int cancel_transaction = 2131886301;
    public static int cancel_transaction_message = 2131886302;
    public static int capital_success = 2131886303;
    /**
     * The suffixes none, one_click and two_click are only part of the names: none holds
     * 2131886304, not zero, and two_click holds 2131886306, so the click count cannot be read back
     * from the id.
     */
    public static int card_click_type_none = 2131886304;
    public static int card_click_type_one_click = 2131886305;
    public static int card_click_type_two_click = 2131886306;
    public static int card_delete_message = 2131886307;
    public static int card_detail_title = 2131886308;
    public static int card_details = 2131886309;
    public static int card_details_error_message = 2131886310;
    /**
     * card_details_error_message above is 2131886310 and this field is 2131886312, so 2131886311
     * is skipped; the next few fields skip again at 2131886314 and 2131886317.
     */
    public static int card_registration = 2131886312;
    public static int category_uob = 2131886313;
    public static int challenge = 2131886315;
    public static int character_counter_content_description = 2131886316;
    public static int character_counter_pattern = 2131886318;
    public static int checkout_error_empty_response = 2131886319;
    public static int choose_installment = 2131886320;
    public static int cimb_clicks = 2131886321;
    public static int cimb_instruction_step1 = 2131886322;
    public static int cimb_instruction_step2 = 2131886323;
    public static int cimb_instruction_step3 = 2131886324;
    /**
     * The value jumps from 2131886324 to 2131886353 here, leaving the 28 values 2131886325 through
     * 2131886352 held by no field in this class, the widest gap so far.
     */
    public static int coming_soon = 2131886353;
    /**
     * From here through complete_payment_via_xl_tunai the values run unbroken from 2131886354 to
     * 2131886378, 25 fields for 25 values; the next field then skips 2131886379.
     */
    public static int common_google_play_services_enable_button = 2131886354;
    public static int common_google_play_services_enable_text = 2131886355;
    public static int common_google_play_services_enable_title = 2131886356;
    public static int common_google_play_services_install_button = 2131886357;
    public static int common_google_play_services_install_text = 2131886358;
    public static int common_google_play_services_install_title = 2131886359;
    public static int common_google_play_services_notification_channel_name = 2131886360;
    public static int common_google_play_services_notification_ticker = 2131886361;
    public static int common_google_play_services_unknown_issue = 2131886362;
    public static int common_google_play_services_unsupported_text = 2131886363;
    public static int common_google_play_services_update_button = 2131886364;
    public static int common_google_play_services_update_text = 2131886365;
    public static int common_google_play_services_update_title = 2131886366;
    public static int common_google_play_services_updating_text = 2131886367;
    public static int common_google_play_services_wear_update_text = 2131886368;
    public static int common_open_on_phone = 2131886369;
    public static int common_signin_button_text = 2131886370;
    public static int common_signin_button_text_long = 2131886371;
    public static int company_code = 2131886372;
    public static int complete_payment_alfamart = 2131886373;
    public static int complete_payment_at_atm = 2131886374;
    public static int complete_payment_at_klik_bca = 2131886375;
    public static int complete_payment_indomaret = 2131886376;
    public static int complete_payment_kioson = 2131886377;
    public static int complete_payment_via_xl_tunai = 2131886378;
    public static int confirm_gopay_deeplink = 2131886380;
    public static int confirm_gopay_qr_scan_tablet = 2131886381;
    public static int confirm_payment = 2131886382;
    public static int contact_detail_title = 2131886383;
    /**
     * copied_bill_code starts at 2131886385, one past the unused 2131886384; the copy fields that
     * follow run to 2131886391, skip 2131886392, and resume with copy_va_number at 2131886393.
     */
    public static int copied_bill_code = 2131886385;
    public static int copied_company_code = 2131886386;
    public static int copied_to_clipboard = 2131886387;
    public static int copy = 2131886388;
    public static int copy_billpay_code = 2131886389;
    public static int copy_company_code = 2131886390;
    public static int copy_payment_code = 2131886391;
    public static int copy_va_number = 2131886393;
    public static int credit_card = 2131886394;
    public static int currency_invalid = 2131886395;
    public static int danamon_online_description_1 = 2131886396;
    public static int danamon_online_description_2 = 2131886397;
    public static int danamon_online_instruction_step1 = 2131886398;
    public static int danamon_online_instruction_step2 = 2131886399;
    public static int danamon_online_instruction_step3 = 2131886400;
    /**
     * The value jumps from 2131886400 to 2131886407, so 2131886401 through 2131886406, six values,
     * are held by no field here.
     */
    public static int delete = 2131886407;
    public static int delete_this_card = 2131886408;
    public static int deny = 2131886409;
    /**
     * The description fields take 15 consecutive values, 2131886410 to 2131886424; the next field,
     * details_message_invalid, starts at 2131886426 after the unused 2131886425.
     */
    public static int description_arrow = 2131886410;
    public static int description_bank_icon = 2131886411;
    public static int description_btn_bbm = 2131886412;
    public static int description_delete_card = 2131886413;
    public static int description_dialog_title = 2131886414;
    public static int description_google_play = 2131886415;
    public static int description_help_icon = 2131886416;
    public static int description_mandiri_token_instruction = 2131886417;
    public static int description_minus_button = 2131886418;
    public static int description_payment_method_cover = 2131886419;
    public static int description_payment_method_icon = 2131886420;
    public static int description_plus_button = 2131886421;
    public static int description_question_mark = 2131886422;
    public static int description_success_transaction = 2131886423;
    public static int description_transaction_status = 2131886424;
    public static int details_message_invalid = 2131886426;
    public static int details_message_not_enabled = 2131886427;
    public static int details_message_userid_invalid = 2131886428;
    /**
     * Short gaps cluster here: done is 2131886431 after two unused values, due_installment_here is
     * 2131886434 after one, and email_instruction below is 2131886445 after ten unused values,
     * 2131886435 through 2131886444.
     */
    public static int done = 2131886431;
    public static int download_instruction = 2131886432;
    public static int due_installment_here = 2131886434;
    public static int email_instruction = 2131886445;
    public static int empty_card_number = 2131886446;
    public static int empty_challenge_token = 2131886447;
    public static int empty_transaction_response = 2131886448;
    public static int enabled_payment_category_banktransfer = 2131886449;
    public static int enabled_payment_category_cstore = 2131886450;
    public static int enabled_uob_payment = 2131886451;
    public static int enter_cvv = 2131886452;
    /**
     * epay_bri is 2131886455 after the unused 2131886453 and 2131886454, and error_delete_message
     * below is 2131886457 after the unused 2131886456.
     */
    public static int epay_bri = 2131886455;
    public static int error_delete_message = 2131886457;
    public static int error_empty_tcash_token_field = 2131886458;
    public static int error_gopay_transaction = 2131886459;
    public static int error_gross_amount_not_equal = 2131886460;
    public static int error_gross_amount_required = 2131886461;
    public static int error_invalid_email_id = 2131886463;
    public static int error_invalid_phone_number = 2131886464;
    /**
     * From this field at 2131886466 down to event_transaction_complete at 2131886483 every value
     * is used, 18 fields for 18 values.
     */
    public static int error_message_invalid_input_telkomsel = 2131886466;
    public static int error_message_others = 2131886467;
    /**
     * The digits in these names are only part of the identifier: error_message_status_code_400
     * holds 2131886468 and error_message_status_code_500 holds 2131886471, so a status code cannot
     * be computed from the id, nor the id from the code, and a code with no field here has no id
     * to fall back on.
     */
    public static int error_message_status_code_400 = 2131886468;
    public static int error_message_status_code_406 = 2131886469;
    public static int error_message_status_code_407 = 2131886470;
    public static int error_message_status_code_500 = 2131886471;
    public static int error_message_status_code_502 = 2131886472;
    public static int error_order_id_required = 2131886473;
    public static int error_paid_orderid = 2131886474;
    public static int error_password_empty = 2131886475;
    public static int error_password_invalid = 2131886476;
    public static int error_qr_code = 2131886477;
    public static int error_sdk_not_initialized = 2131886478;
    public static int error_snap_transaction_details = 2131886479;
    public static int error_transaction_empty = 2131886480;
    public static int error_user_id = 2131886481;
    public static int error_utilized_orderid = 2131886482;
    public static int event_transaction_complete = 2131886483;
    /**
     * The three expand_link fields take 2131886494 to 2131886496, after a gap of ten unused
     * values, 2131886484 through 2131886493.
     */
    public static int expand_link_alto = 2131886494;
    public static int expand_link_atm_bersama = 2131886495;
    public static int expand_link_prima = 2131886496;
    /**
     * The three expiry_month fields take 2131886498 to 2131886500; int_format sorts before
     * single_digit_format because 'i' precedes 's', not because of any relation between the two.
     */
    public static int expiry_month_format = 2131886498;
    public static int expiry_month_int_format = 2131886499;
    public static int expiry_month_single_digit_format = 2131886500;
    public static int fab_transformation_scrim_behavior = 2131886502;
    public static int fab_transformation_sheet_behavior = 2131886503;
    public static int failed_title = 2131886505;
    public static int failed_to_copy = 2131886506;
    public static int failed_to_get_bank_point = 2131886507;
    public static int fetching_cards = 2131886513;
    public static int fetching_offers = 2131886514;
    /**
     * These fields are typed int exactly like every other field here, so nothing in the type
     * separates entries whose names mention fonts from the rest, and passing one where a different
     * kind of id is expected is not caught at compile time. They take 2131886523 to 2131886525
     * after eight unused values.
     */
    public static int font_open_sans_bold = 2131886523;
    public static int font_open_sans_regular = 2131886524;
    public static int font_open_sans_semibold = 2131886525;
    public static int for_three_seconds = 2131886526;
    public static int formatted_installment_month = 2131886528;
    public static int formatted_month = 2131886529;
    /**
     * From here through got_it the values run unbroken from 2131886539 to 2131886557, 19 fields.
     * The plain instruction steps 1 to 6 hold 2131886544 to 2131886549 and the tablet steps 1 to 5
     * hold 2131886550 to 2131886554, so the two step runs differ in length and their numbers do
     * not pair one to one.
     */
    public static int gopay = 2131886539;
    public static int gopay_confirm_button = 2131886540;
    public static int gopay_expiration_expired = 2131886541;
    public static int gopay_expiration_message = 2131886542;
    public static int gopay_instruction = 2131886543;
    public static int gopay_instruction_step1 = 2131886544;
    public static int gopay_instruction_step2 = 2131886545;
    public static int gopay_instruction_step3 = 2131886546;
    public static int gopay_instruction_step4 = 2131886547;
    public static int gopay_instruction_step5 = 2131886548;
    public static int gopay_instruction_step6 = 2131886549;
    public static int gopay_instruction_tablet_step1 = 2131886550;
    public static int gopay_instruction_tablet_step2 = 2131886551;
    public static int gopay_instruction_tablet_step3 = 2131886552;
    public static int gopay_instruction_tablet_step4 = 2131886553;
    public static int gopay_instruction_tablet_step5 = 2131886554;
    public static int gopay_payment_cant_open_deeplink = 2131886555;
    public static int gopay_status_title = 2131886556;
    public static int got_it = 2131886557;
    public static int hello_blank_fragment = 2131886559;
    public static int hide_bottom_view_on_scroll_behavior = 2131886561;
    /**
     * The hint fields take 23 consecutive values, 2131886562 to 2131886584, and how_much_point
     * follows at 2131886585. The _example and _optional variants sort directly after their base
     * name because the base name is a prefix of theirs.
     */
    public static int hint_address = 2131886562;
    public static int hint_card_number = 2131886563;
    public static int hint_card_number_example = 2131886564;
    public static int hint_challenge_token = 2131886565;
    public static int hint_city = 2131886566;
    public static int hint_country = 2131886567;
    public static int hint_cvv = 2131886568;
    public static int hint_cvv_example = 2131886569;
    public static int hint_email = 2131886570;
    public static int hint_email_example = 2131886571;
    public static int hint_email_optional = 2131886572;
    public static int hint_expiry_date = 2131886573;
    public static int hint_expiry_date_example = 2131886574;
    public static int hint_full_name = 2131886575;
    public static int hint_giftcard_number = 2131886576;
    public static int hint_giftcard_password = 2131886577;
    public static int hint_indosat_phone_number = 2131886578;
    public static int hint_mandiri_debit_card_no = 2131886579;
    public static int hint_name_on_card = 2131886580;
    public static int hint_phone_example = 2131886581;
    public static int hint_phone_number = 2131886582;
    public static int hint_phone_number_optional = 2131886583;
    public static int hint_zip_code = 2131886584;
    public static int how_much_point = 2131886585;
    /**
     * From this field at 2131886590 down to instruction_prima7 at 2131886654 every value is used,
     * 65 fields for 65 values; the next field, item_header, then skips 2131886655 and 2131886656.
     */
    public static int indomaret = 2131886590;
    public static int indomaret_instruction_step1 = 2131886591;
    public static int indomaret_instruction_step2 = 2131886592;
    public static int indomaret_instruction_step3 = 2131886593;
    public static int indomaret_instruction_step4 = 2131886594;
    public static int indomaret_instruction_step5 = 2131886595;
    public static int indomaret_instruction_step6 = 2131886596;
    public static int indosat_dompetku = 2131886597;
    public static int indosat_error_empty_number = 2131886598;
    public static int indosat_instruction_step1 = 2131886599;
    public static int indosat_instruction_step2 = 2131886600;
    public static int indosat_instruction_step3 = 2131886601;
    public static int indosat_instruction_step4 = 2131886602;
    public static int indosat_instruction_step5 = 2131886603;
    public static int indosat_instruction_step6 = 2131886604;
    public static int info_gci_payment = 2131886605;
    /**
     * input_1 to input_3 take 2131886606 to 2131886608 and instruction_1 to instruction_7 take
     * 2131886613 to 2131886619; each is a separate field, so adding an input_4 would need its own
     * declaration and its own value.
     */
    public static int input_1 = 2131886606;
    public static int input_2 = 2131886607;
    public static int input_3 = 2131886608;
    public static int install_gojek_message = 2131886609;
    public static int installment_required = 2131886610;
    public static int installment_term = 2131886611;
    public static int instruction = 2131886612;
    public static int instruction_1 = 2131886613;
    public static int instruction_2 = 2131886614;
    public static int instruction_3 = 2131886615;
    public static int instruction_4 = 2131886616;
    public static int instruction_5 = 2131886617;
    public static int instruction_6 = 2131886618;
    public static int instruction_7 = 2131886619;
    /**
     * The plain and suffixed fields interleave because ASCII order compares the step digit before
     * the suffix: step 2 plain holds 2131886621, step 2 suffixed holds 2131886622 and step 3 plain
     * holds 2131886623. Step 1 has no suffixed partner, so this group has 13 fields for seven
     * steps.
     */
    public static int instruction_alto1 = 2131886620;
    public static int instruction_alto2 = 2131886621;
    public static int instruction_alto2_bni = 2131886622;
    public static int instruction_alto3 = 2131886623;
    public static int instruction_alto3_bni = 2131886624;
    public static int instruction_alto4 = 2131886625;
    public static int instruction_alto4_bni = 2131886626;
    public static int instruction_alto5 = 2131886627;
    public static int instruction_alto5_bni = 2131886628;
    public static int instruction_alto6 = 2131886629;
    public static int instruction_alto6_bni = 2131886630;
    public static int instruction_alto7 = 2131886631;
    public static int instruction_alto7_bni = 2131886632;
    /**
     * Only the fourth step here splits, into two suffixed fields at 2131886636 and 2131886637;
     * there is no unsuffixed fourth step, so this group has eight fields for seven steps, and code
     * reaching for a plain step 4 finds no field.
     */
    public static int instruction_atm_bersama1 = 2131886633;
    public static int instruction_atm_bersama2 = 2131886634;
    public static int instruction_atm_bersama3 = 2131886635;
    public static int instruction_atm_bersama4_bni = 2131886636;
    public static int instruction_atm_bersama4_permata = 2131886637;
    public static int instruction_atm_bersama5 = 2131886638;
    public static int instruction_atm_bersama6 = 2131886639;
    public static int instruction_atm_bersama7 = 2131886640;
    public static int instruction_atm_with = 2131886641;
    public static int instruction_card_alto = 2131886642;
    public static int instruction_card_atm_bersama = 2131886643;
    public static int instruction_card_prima = 2131886644;
    public static int instruction_klikbca1 = 2131886645;
    public static int instruction_klikbca2 = 2131886646;
    /**
     * This group has the same shape as the one above: steps 1 to 3 at 2131886647 to 2131886649,
     * two suffixed fourth steps at 2131886650 and 2131886651, and steps 5 to 7 at 2131886652 to
     * 2131886654.
     */
    public static int instruction_prima1 = 2131886647;
    public static int instruction_prima2 = 2131886648;
    public static int instruction_prima3 = 2131886649;
    public static int instruction_prima4_bni = 2131886650;
    public static int instruction_prima4_permata = 2131886651;
    public static int instruction_prima5 = 2131886652;
    public static int instruction_prima6 = 2131886653;
    public static int instruction_prima7 = 2131886654;
    public static int item_header = 2131886657;
    /**
     * The unnumbered instruction field at 2131886660 sorts before step1 at 2131886661 because its
     * name ends where the step names continue with '_'; the nine steps then run to 2131886669
     * without a gap.
     */
    public static int kioson = 2131886659;
    public static int kioson_instruction = 2131886660;
    public static int kioson_instruction_step1 = 2131886661;
    public static int kioson_instruction_step2 = 2131886662;
    public static int kioson_instruction_step3 = 2131886663;
    public static int kioson_instruction_step4 = 2131886664;
    public static int kioson_instruction_step5 = 2131886665;
    public static int kioson_instruction_step6 = 2131886666;
    public static int kioson_instruction_step7 = 2131886667;
    public static int kioson_instruction_step8 = 2131886668;
    public static int kioson_instruction_step9 = 2131886669;
    public static int klik_bca = 2131886670;
    public static int klik_bca_continue = 2131886671;
    /**
     * These two fields are distinct from instruction_klikbca1 and instruction_klikbca2 higher up;
     * the spellings differ and so do the values, 2131886672 here against 2131886645.
     */
    public static int klikbca_instruction_1 = 2131886672;
    public static int klikbca_instruction_2 = 2131886673;
    public static int klikbca_user_id_hint = 2131886674;
    public static int label_expired = 2131886675;
    /**
     * The value jumps by 212, from 2131886675 to 2131886887, leaving 211 values held by no field
     * in this class; the ascending order still holds across the jump.
     */
    public static int loading = 2131886887;
    public static int maintenance_back = 2131886908;
    public static int maintenance_message = 2131886909;
    /**
     * The double underscore is part of the identifier as written; since '_' sorts before every
     * lowercase letter these six fields, 2131886910 to 2131886915, come ahead of the
     * single-underscore names that follow. From maintenance_back at 2131886908 through mastercard
     * at 2131886941 no value is skipped.
     */
    public static int mandiri__e_cash_instruction_step1 = 2131886910;
    public static int mandiri__e_cash_instruction_step2 = 2131886911;
    public static int mandiri__e_cash_instruction_step3 = 2131886912;
    public static int mandiri__e_cash_instruction_step4 = 2131886913;
    public static int mandiri__e_cash_instruction_step5 = 2131886914;
    public static int mandiri__e_cash_instruction_step6 = 2131886915;
    public static int mandiri_bank_transfer = 2131886916;
    public static int mandiri_bill = 2131886917;
    public static int mandiri_bill_payment = 2131886918;
    public static int mandiri_bill_transfer = 2131886919;
    public static int mandiri_click_pay = 2131886920;
    public static int mandiri_click_pay_instruction_step1 = 2131886921;
    public static int mandiri_click_pay_instruction_step2 = 2131886922;
    public static int mandiri_click_pay_instruction_step3 = 2131886923;
    public static int mandiri_click_pay_instruction_step4 = 2131886924;
    public static int mandiri_click_pay_instruction_step5 = 2131886925;
    public static int mandiri_click_pay_instruction_step6 = 2131886926;
    public static int mandiri_click_pay_instruction_step7 = 2131886927;
    /**
     * This field and mandiri_click_pay higher up differ only by one underscore yet are separate
     * fields with different values, 2131886928 here and 2131886920 there; using one name for the
     * other still compiles and yields the other id.
     */
    public static int mandiri_clickpay = 2131886928;
    public static int mandiri_debit_card = 2131886929;
    public static int mandiri_instruction_step1 = 2131886930;
    public static int mandiri_instruction_step2 = 2131886931;
    public static int mandiri_instruction_step3 = 2131886932;
    public static int mandiri_instruction_step4 = 2131886933;
    public static int mandiri_instruction_step5 = 2131886934;
    public static int mandiri_instruction_step6 = 2131886935;
    public static int mandiri_internet_instruction_step1 = 2131886936;
    public static int mandiri_internet_instruction_step2 = 2131886937;
    public static int mandiri_internet_instruction_step3 = 2131886938;
    public static int mandiri_internet_instruction_step4 = 2131886939;
    public static int mandiri_internet_instruction_step5 = 2131886940;
    public static int mastercard = 2131886941;
    /**
     * The message fields run from 2131886965 with two single-value gaps, at 2131886968 and
     * 2131886972, ending at 2131886981.
     */
    public static int message_card_register_error = 2131886965;
    public static int message_card_register_success = 2131886966;
    public static int message_cvv = 2131886967;
    public static int message_error_internal_server = 2131886969;
    public static int message_getcard_token_failed = 2131886970;
    public static int message_invalid_merchant_url = 2131886971;
    /**
     * The name is used exactly as declared, spelling included; a corrected spelling would refer to
     * a field that is not declared here and would fail to compile.
     */
    public static int message_payment_cannot_proccessed = 2131886973;
    public static int message_payment_denied = 2131886974;
    public static int message_payment_expired = 2131886975;
    public static int message_payment_failed = 2131886976;
    public static int message_payment_method_empty = 2131886977;
    public static int message_payment_paid = 2131886978;
    public static int message_save_card = 2131886979;
    public static int message_sdk_invalid = 2131886980;
    public static int message_virtual_account = 2131886981;
    /**
     * Singular and plural are separate fields with adjacent values, 2131886985 and 2131886986, and
     * the same holds for second and seconds below; choosing between them is left to the reader of
     * the fields, as this class holds no counting logic.
     */
    public static int minute = 2131886985;
    public static int minutes = 2131886986;
    /**
     * The value jumps by 81 here, from 2131886986 to 2131887067; the next field, my_credit_card,
     * jumps again by 50 to 2131887117.
     */
    public static int mtrl_chip_close_icon_content_description = 2131887067;
    public static int my_credit_card = 2131887117;
    public static int next = 2131887127;
    public static int no_card_yet = 2131887128;
    public static int no_gojek_message = 2131887129;
    public static int no_installment = 2131887130;
    public static int no_network = 2131887131;
    public static int no_network_msg = 2131887133;
    public static int no_offers = 2131887134;
    public static int no_saved_cards = 2131887135;
    public static int notification_gojek_app = 2131887139;
    public static int notification_gojek_app_tablet = 2131887140;
    public static int notification_otp_message = 2131887141;
    public static int notification_token_message = 2131887144;
    /**
     * The nine number_instruction fields take 2131887150 to 2131887158 in digit order; with
     * single-digit suffixes ASCII order and numeric order agree, but a tenth field named
     * number_instruction10 would sort between the first and second.
     */
    public static int number_instruction1 = 2131887150;
    public static int number_instruction2 = 2131887151;
    public static int number_instruction3 = 2131887152;
    public static int number_instruction4 = 2131887153;
    public static int number_instruction5 = 2131887154;
    public static int number_instruction6 = 2131887155;
    public static int number_instruction7 = 2131887156;
    public static int number_instruction8 = 2131887157;
    public static int number_instruction9 = 2131887158;
    public static int offer_applied = 2131887160;
    public static int offer_not_applied = 2131887161;
    public static int offers = 2131887162;
    public static int ok = 2131887171;
    /**
     * orderId at 2131887174 and order_id at 2131887175 are two separate fields differing only in
     * spelling; they sort in this order because 'I' precedes '_' in ASCII.
     */
    public static int orderId = 2131887174;
    public static int order_id = 2131887175;
    public static int other_bank_transfer = 2131887176;
    public static int page_title_uobapp = 2131887179;
    public static int page_title_uobweb = 2131887180;
    public static int password_toggle_content_description = 2131887182;
    public static int path_password_eye = 2131887183;
    public static int path_password_eye_mask_strike_through = 2131887184;
    public static int path_password_eye_mask_visible = 2131887185;
    public static int path_password_strike_through = 2131887186;
    public static int pay_now = 2131887187;
    /**
     * From pay_with at 2131887189 down to payment_response at 2131887285 every value is used, 97
     * fields for 97 values, the longest unbroken run in the class.
     */
    public static int pay_with = 2131887189;
    public static int pay_with_alto = 2131887190;
    public static int pay_with_atm_bersama = 2131887191;
    public static int pay_with_bni_point = 2131887192;
    public static int pay_with_instalments = 2131887193;
    public static int pay_with_mandiri_point = 2131887194;
    public static int pay_with_prima = 2131887195;
    public static int pay_without_fiesta_poin = 2131887196;
    public static int payable_amount = 2131887197;
    /**
     * paymentType sorts before every payment_ name because 'T' precedes '_' in ASCII, and it is a
     * different field from text_payment_type further down.
     */
    public static int paymentType = 2131887198;
    public static int payment_akulaku = 2131887199;
    public static int payment_alfamart = 2131887200;
    public static int payment_bank_description_bca = 2131887201;
    public static int payment_bank_description_bni = 2131887202;
    public static int payment_bank_description_bri = 2131887203;
    public static int payment_bank_description_mandiri = 2131887204;
    public static int payment_bank_description_other = 2131887205;
    public static int payment_bank_description_permata = 2131887206;
    public static int payment_bank_transfer = 2131887207;
    public static int payment_bbm_money = 2131887208;
    public static int payment_bca = 2131887209;
    public static int payment_bca_click = 2131887210;
    public static int payment_canceled = 2131887211;
    public static int payment_challenged = 2131887212;
    public static int payment_cimb_clicks = 2131887213;
    public static int payment_code = 2131887214;
    public static int payment_credit_debit = 2131887215;
    public static int payment_danamon_online = 2131887216;
    public static int payment_epay_bri = 2131887217;
    public static int payment_failed = 2131887218;
    public static int payment_gci = 2131887219;
    public static int payment_gopay = 2131887220;
    public static int payment_indomaret = 2131887221;
    public static int payment_indosat_dompetku = 2131887222;
    public static int payment_info = 2131887223;
    public static int payment_instruction = 2131887224;
    /**
     * payment_instruction at 2131887224 and payment_instrution at 2131887225 are separate fields
     * whose names differ by one letter; each name resolves only to its own value.
     */
    public static int payment_instrution = 2131887225;
    public static int payment_kioson = 2131887226;
    public static int payment_klik_bca = 2131887227;
    public static int payment_mandiri_bill_payment = 2131887228;
    public static int payment_mandiri_clickpay = 2131887229;
    public static int payment_mandiri_ecash = 2131887230;
    /**
     * The payment_method fields, descriptions included, take 51 consecutive values, 2131887231 to
     * 2131887281; the description names sort inside the run because 'd' falls between the other
     * suffixes alphabetically.
     */
    public static int payment_method_akulaku = 2131887231;
    public static int payment_method_alfamart = 2131887232;
    public static int payment_method_bank_transfer = 2131887233;
    public static int payment_method_bbm_money = 2131887234;
    public static int payment_method_bca_klikpay = 2131887235;
    public static int payment_method_bri_epay = 2131887236;
    public static int payment_method_cimb_clicks = 2131887237;
    public static int payment_method_credit_card = 2131887238;
    public static int payment_method_danamon_online = 2131887239;
    public static int payment_method_description_akulaku = 2131887240;
    public static int payment_method_description_alfamart = 2131887241;
    public static int payment_method_description_bank_transfer = 2131887242;
    public static int payment_method_description_bca_klikpay = 2131887243;
    public static int payment_method_description_cimb_clicks = 2131887244;
    public static int payment_method_description_credit_card = 2131887245;
    /**
     * The credit card description has an unsuffixed first field at 2131887245 followed by _2, _3
     * and _4 at 2131887246 to 2131887248; no _1 field is declared.
     */
    public static int payment_method_description_credit_card_2 = 2131887246;
    public static int payment_method_description_credit_card_3 = 2131887247;
    public static int payment_method_description_credit_card_4 = 2131887248;
    public static int payment_method_description_danamon_online = 2131887249;
    public static int payment_method_description_epay_bri = 2131887250;
    public static int payment_method_description_gci = 2131887251;
    public static int payment_method_description_gopay = 2131887252;
    public static int payment_method_description_gopay_qris = 2131887253;
    public static int payment_method_description_indomaret = 2131887254;
    public static int payment_method_description_indosat_dompetku = 2131887255;
    public static int payment_method_description_kioson = 2131887256;
    public static int payment_method_description_klik_bca = 2131887257;
    public static int payment_method_description_mandiri_clickpay = 2131887258;
    public static int payment_method_description_mandiri_ecash = 2131887259;
    public static int payment_method_description_shopeepay_deeplink = 2131887260;
    public static int payment_method_description_shopeepay_qris = 2131887261;
    public static int payment_method_description_telkomsel_cash = 2131887262;
    public static int payment_method_description_uob = 2131887263;
    public static int payment_method_description_xl_tunai = 2131887264;
    public static int payment_method_gci = 2131887265;
    public static int payment_method_gopay = 2131887266;
    public static int payment_method_gopay_qris = 2131887267;
    public static int payment_method_indomaret = 2131887268;
    public static int payment_method_indosat_dompetku = 2131887269;
    public static int payment_method_kioson = 2131887270;
    public static int payment_method_klik_bca = 2131887271;
    public static int payment_method_mandiri_bill = 2131887272;
    public static int payment_method_mandiri_clickpay = 2131887273;
    public static int payment_method_mandiri_ecash = 2131887274;
    public static int payment_method_offers = 2131887275;
    public static int payment_method_shopeepay_deeplink = 2131887276;
    public static int payment_method_shopeepay_qris = 2131887277;
    public static int payment_method_telkomsel_cash = 2131887278;
    public static int payment_method_unavailable = 2131887279;
    public static int payment_method_uob = 2131887280;
    public static int payment_method_xl_tunai = 2131887281;
    public static int payment_not_enabled_message = 2131887282;
    public static int payment_pending = 2131887283;
    public static int payment_permata = 2131887284;
    public static int payment_response = 2131887285;
    public static int payment_shopeepay = 2131887287;
    public static int payment_status = 2131887288;
    public static int payment_successful = 2131887289;
    public static int payment_telkomsel_cash = 2131887290;
    public static int payment_unsuccessful = 2131887291;
    public static int payment_unsuccessful_msg = 2131887292;
    public static int payment_uob = 2131887293;
    public static int payment_uob_description_app = 2131887294;
    public static int payment_uob_description_web = 2131887295;
    public static int payment_uob_method = 2131887296;
    public static int payment_xl_tunai = 2131887297;
    /**
     * The value jumps by 482, from 2131887297 to 2131887779, the widest gap in the class; 481
     * values in between belong to no field here.
     */
    public static int pending = 2131887779;
    public static int permata_bank_transfer = 2131887780;
    public static int permata_instruction_step1 = 2131887781;
    public static int permata_instruction_step2 = 2131887782;
    public static int permata_instruction_step3 = 2131887783;
    public static int permata_instruction_step4 = 2131887784;
    public static int permata_instruction_step5 = 2131887785;
    public static int permata_instruction_step6 = 2131887786;
    public static int permata_instruction_step7 = 2131887787;
    public static int position = 2131887795;
    /**
     * The four prefix_money fields sort by ASCII, giving plain at 2131887799, negative at
     * 2131887800, negative_sgd at 2131887801 and sgd at 2131887802, so they are not grouped by
     * currency.
     */
    public static int prefix_money = 2131887799;
    public static int prefix_money_negative = 2131887800;
    public static int prefix_money_negative_sgd = 2131887801;
    public static int prefix_money_sgd = 2131887802;
    public static int preview_alto = 2131887803;
    public static int preview_atm_bersama = 2131887804;
    public static int preview_prima = 2131887805;
    public static int price_header = 2131887806;
    public static int processing_card_registration = 2131887808;
    public static int processing_delete = 2131887809;
    public static int processing_payment = 2131887810;
    public static int promo = 2131887813;
    public static int promo_unavailable = 2131887814;
    public static int quantity_header = 2131887816;
    /**
     * The digits in this name are part of the identifier; 100 cannot be recovered from the value
     * 2131887819.
     */
    public static int redeem_100_point = 2131887819;
    public static int redeem_bank_point_title = 2131887820;
    public static int redeem_bni_details = 2131887821;
    public static int redeem_bni_reward = 2131887822;
    public static int redeem_bni_title = 2131887823;
    public static int redeem_mandiri_details = 2131887824;
    public static int redeem_mandiri_point = 2131887825;
    public static int redeem_mandiri_title = 2131887826;
    public static int redirecting_to_gopay = 2131887828;
    public static int reload_qr_code = 2131887829;
    public static int retrofit_network_message = 2131887833;
    public static int retry = 2131887834;
    public static int save_card = 2131887843;
    public static int save_card_dialog = 2131887844;
    public static int save_card_info = 2131887845;
    public static int save_card_message = 2131887846;
    public static int save_time_save_credit = 2131887847;
    public static int saved_card = 2131887848;
    public static int saved_card_one_click = 2131887849;
    public static int saved_card_two_click = 2131887850;
    public static int search_menu_title = 2131887851;
    public static int second = 2131887856;
    public static int seconds = 2131887857;
    public static int see_instruction = 2131887859;
    public static int select_payment_method = 2131887861;
    public static int settlement = 2131887864;
    public static int shipping_address = 2131887865;
    public static int shipping_cb_message = 2131887866;
    public static int shopeepay_payment_cant_open_deeplink = 2131887867;
    public static int show_instruction = 2131887869;
    public static int sorry = 2131887884;
    /**
     * After sorry at 2131887884 this field is 2131887886, skipping 2131887885; the status fields
     * then run unbroken to 2131887895.
     */
    public static int status_bar_notification_info_overflow = 2131887886;
    public static int status_due_amount = 2131887887;
    public static int status_due_installment = 2131887888;
    public static int status_message_not_enabled = 2131887889;
    public static int status_message_userid_invalid = 2131887890;
    public static int status_order_id = 2131887891;
    public static int status_payable_amount = 2131887892;
    public static int status_promo_amount = 2131887893;
    public static int status_rba_unsuccessful = 2131887894;
    public static int status_redeemed_point = 2131887895;
    /**
     * The value jumps by 447 here, from 2131887895 to 2131888342, and the ascending order still
     * holds across the jump.
     */
    public static int success = 2131888342;
    /**
     * As with the error codes above, 200, 201 and 202 are only name text: the fields hold
     * 2131888343 to 2131888345, so no arithmetic links a status code to its id.
     */
    public static int success_code_200 = 2131888343;
    public static int success_code_201 = 2131888344;
    public static int success_code_202 = 2131888345;
    public static int successful = 2131888346;
    /**
     * The tab fields take 19 consecutive values, 2131888350 to 2131888368, in alphabetical order,
     * which says nothing about the order of any tabs on screen.
     */
    public static int tab_alto = 2131888350;
    public static int tab_atm_bersama = 2131888351;
    public static int tab_atm_bni = 2131888352;
    public static int tab_atm_bri = 2131888353;
    public static int tab_bca_atm = 2131888354;
    public static int tab_bca_klik = 2131888355;
    public static int tab_bca_mobile = 2131888356;
    public static int tab_bca_prima = 2131888357;
    public static int tab_bni_internet = 2131888358;
    public static int tab_bni_mobile = 2131888359;
    public static int tab_bri_internet = 2131888360;
    public static int tab_bri_mobile = 2131888361;
    public static int tab_mandiri = 2131888362;
    public static int tab_mandiri_atm = 2131888363;
    public static int tab_mandiri_bill = 2131888364;
    public static int tab_mandiri_internet = 2131888365;
    public static int tab_permata_alto = 2131888366;
    public static int tab_permata_atm = 2131888367;
    public static int tab_prima = 2131888368;
    public static int telkomsel_cash = 2131888373;
    public static int telkomsel_instruction_step1 = 2131888374;
    public static int telkomsel_instruction_step2 = 2131888375;
    public static int telkomsel_instruction_step3 = 2131888376;
    /**
     * The text fields take 30 consecutive values, 2131888378 to 2131888407, starting one past the
     * unused 2131888377.
     */
    public static int text_amount = 2131888378;
    public static int text_amount_here = 2131888379;
    public static int text_bank_name = 2131888380;
    public static int text_billpay_code_here = 2131888381;
    public static int text_colon = 2131888382;
    public static int text_company_code_here = 2131888383;
    public static int text_demo = 2131888384;
    public static int text_demo_description = 2131888385;
    public static int text_due_amount_here = 2131888386;
    public static int text_format_valid_until = 2131888387;
    public static int text_hint_telkomsel_token = 2131888388;
    public static int text_hint_xl_merchant_code = 2131888389;
    public static int text_hint_xl_order_id = 2131888390;
    public static int text_input_one_here = 2131888391;
    public static int text_input_three_here = 2131888392;
    public static int text_input_two_here = 2131888393;
    public static int text_item_name_format = 2131888394;
    public static int text_items = 2131888395;
    public static int text_no = 2131888396;
    public static int text_order_id_here = 2131888397;
    public static int text_payment_type = 2131888398;
    public static int text_payment_type_here = 2131888399;
    public static int text_price = 2131888400;
    public static int text_sample_card_expiry = 2131888401;
    public static int text_sample_masked_credit_card = 2131888402;
    public static int text_sample_valid_date = 2131888403;
    public static int text_test = 2131888404;
    public static int text_three = 2131888405;
    public static int text_transaction_time_here = 2131888406;
    public static int text_yes = 2131888407;
    /**
     * thank_you at 2131888409 follows one unused value, and timeout_message at 2131888419 follows
     * nine, 2131888410 through 2131888418.
     */
    public static int thank_you = 2131888409;
    public static int timeout_message = 2131888419;
    public static int title_payment_status = 2131888421;
    public static int title_payment_successful = 2131888422;
    public static int title_shipping_billing_address = 2131888423;
    public static int title_user_details = 2131888424;
    /**
     * The six numbered tnc fields take 2131888425 to 2131888430 and tnc_title follows at
     * 2131888431, because '_p' sorts before '_t'.
     */
    public static int tnc_bni_point_1 = 2131888425;
    public static int tnc_bni_point_2 = 2131888426;
    public static int tnc_bni_point_3 = 2131888427;
    public static int tnc_bni_point_4 = 2131888428;
    public static int tnc_bni_point_5 = 2131888429;
    public static int tnc_bni_point_6 = 2131888430;
    public static int tnc_title = 2131888431;
    public static int total_bni_reward_point = 2131888433;
    public static int total_mandiri_fiestapoint = 2131888434;
    /**
     * transactionTime at 2131888435 and transaction_response at 2131888436 follow the same
     * uppercase-before-underscore ordering as orderId and order_id.
     */
    public static int transactionTime = 2131888435;
    public static int transaction_response = 2131888436;
    public static int transfer_amount = 2131888437;
    public static int try_again = 2131888438;
    public static int txt_checkout = 2131888439;
    public static int txt_loading_payment = 2131888440;
    /**
     * The fields from here through uikit_uob_web_instruction_6 take 40 consecutive values,
     * 2131888441 to 2131888480, and unsuccessful continues the run at 2131888481.
     */
    public static int uikit_confirm_shopeepay_deeplink = 2131888441;
    public static int uikit_confirm_shopeepay_qr_scan_tablet = 2131888442;
    public static int uikit_confirm_uob_deeplink = 2131888443;
    public static int uikit_error_shopeepay_transaction = 2131888444;
    public static int uikit_error_uob_transaction = 2131888445;
    public static int uikit_install_shopee_message = 2131888446;
    public static int uikit_no_shopee_message = 2131888447;
    public static int uikit_notification_shopee_app = 2131888448;
    public static int uikit_notification_shopee_app_tablet = 2131888449;
    public static int uikit_redirecting_to_shopee = 2131888450;
    public static int uikit_redirecting_to_uob = 2131888451;
    public static int uikit_redirecting_to_uob_web = 2131888452;
    public static int uikit_shopeepay = 2131888453;
    public static int uikit_shopeepay_confirm_button = 2131888454;
    public static int uikit_shopeepay_expiration_expired = 2131888455;
    public static int uikit_shopeepay_expiration_message = 2131888456;
    public static int uikit_shopeepay_instruction = 2131888457;
    public static int uikit_shopeepay_instruction_step1 = 2131888458;
    public static int uikit_shopeepay_instruction_step2 = 2131888459;
    public static int uikit_shopeepay_instruction_step3 = 2131888460;
    public static int uikit_shopeepay_instruction_step4 = 2131888461;
    public static int uikit_shopeepay_instruction_step5 = 2131888462;
    public static int uikit_shopeepay_instruction_step6 = 2131888463;
    public static int uikit_shopeepay_instruction_tablet_step1 = 2131888464;
    public static int uikit_shopeepay_instruction_tablet_step2 = 2131888465;
    public static int uikit_shopeepay_instruction_tablet_step3 = 2131888466;
    public static int uikit_shopeepay_instruction_tablet_step4 = 2131888467;
    public static int uikit_shopeepay_instruction_tablet_step5 = 2131888468;
    public static int uikit_shopeepay_status_title = 2131888469;
    /**
     * The app set has five steps at 2131888470 to 2131888474 and the web set six at 2131888475 to
     * 2131888480, so the two sets are not the same length.
     */
    public static int uikit_uob_app_instruction_1 = 2131888470;
    public static int uikit_uob_app_instruction_2 = 2131888471;
    public static int uikit_uob_app_instruction_3 = 2131888472;
    public static int uikit_uob_app_instruction_4 = 2131888473;
    public static int uikit_uob_app_instruction_5 = 2131888474;
    public static int uikit_uob_web_instruction_1 = 2131888475;
    public static int uikit_uob_web_instruction_2 = 2131888476;
    public static int uikit_uob_web_instruction_3 = 2131888477;
    public static int uikit_uob_web_instruction_4 = 2131888478;
    public static int uikit_uob_web_instruction_5 = 2131888479;
    public static int uikit_uob_web_instruction_6 = 2131888480;
    /**
     * After unsuccessful the run breaks at 2131888482, and users_saved_card at 2131888487 follows
     * two more unused values.
     */
    public static int unsuccessful = 2131888481;
    public static int user_address_details = 2131888483;
    public static int user_details = 2131888484;
    public static int users_saved_card = 2131888487;
    public static int valid_date = 2131888490;
    public static int valid_thru = 2131888491;
    public static int valid_until = 2131888492;
    /**
     * The name is used as declared; it sorts ahead of the validation_ fields because at the eighth
     * character 'a' precedes 'i'.
     */
    public static int validatation_message_card_holder_name = 2131888493;
    /**
     * The validation fields take 25 consecutive values, 2131888494 to 2131888518; empty and
     * invalid variants of one input are separate fields.
     */
    public static int validation_billingaddress_empty = 2131888494;
    public static int validation_billingcity_empty = 2131888495;
    public static int validation_billingcountry_empty = 2131888496;
    public static int validation_billingcountry_notexist = 2131888497;
    public static int validation_billingzipcode_empty = 2131888498;
    public static int validation_billingzipcode_invalid = 2131888499;
    public static int validation_email_empty = 2131888500;
    public static int validation_email_invalid = 2131888501;
    public static int validation_email_invalid_optional = 2131888502;
    public static int validation_full_name_empty = 2131888503;
    public static int validation_message_card_number = 2131888504;
    public static int validation_message_cvv = 2131888505;
    public static int validation_message_empty_expiry_date = 2131888506;
    public static int validation_message_invalid_card_no = 2131888507;
    public static int validation_message_invalid_cvv = 2131888508;
    public static int validation_message_invalid_expiry_date = 2131888509;
    public static int validation_message_invalid_token_no = 2131888510;
    public static int validation_phone_no_empty = 2131888511;
    public static int validation_phone_no_invalid = 2131888512;
    public static int validation_phone_no_invalid_optional = 2131888513;
    public static int validation_shippingaddress_empty = 2131888514;
    public static int validation_shippingcity_empty = 2131888515;
    public static int validation_shippingcountry_empty = 2131888516;
    public static int validation_shippingzipcode_empty = 2131888517;
    public static int validation_shippingzipcode_invalid = 2131888518;
    /**
     * After 2131888518 the next value is 2131888522, so 2131888519 through 2131888521 are held by
     * no field here; web_uob below at 2131888530 follows four more unused values.
     */
    public static int veritrans_response = 2131888522;
    public static int virtual_account = 2131888523;
    public static int virtual_account_number = 2131888524;
    public static int visa = 2131888525;
    public static int web_uob = 2131888530;
    public static int what_is_cvv = 2131888531;
    public static int whoops = 2131888532;
    public static int xl_instruction_step1 = 2131888533;
    public static int xl_instruction_step2 = 2131888534;
    public static int xl_instruction_step3 = 2131888535;
    public static int xl_instruction_step4 = 2131888536;
    public static int xl_instruction_step5 = 2131888537;
    public static int xl_instruction_step6 = 2131888538;
    public static int xl_tunai = 2131888539;
    public static int xl_tunai_payment_instruction = 2131888540;
    public static int zero_month = 2131888541;
    /**
     * The last fields run unbroken from what_is_cvv at 2131888531 to 2131888545, the largest value
     * in the class, still far below Integer.MAX_VALUE of 2147483647, so every field here holds a
     * positive int.
     */
    public static int zxing_app_name = 2131888542;
    public static int zxing_button_ok = 2131888543;
    public static int zxing_msg_camera_framework_bug = 2131888544;
    public static int zxing_msg_default_status = 2131888545;
}
