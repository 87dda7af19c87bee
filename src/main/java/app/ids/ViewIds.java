/*
 * Maps names to fixed int values, one public static int field per name, with no methods; because
 * the class is abstract it cannot be instantiated, so callers read the fields through the class
 * name. Every value shares the upper half 0x7f09. The values rise down the file in the order the
 * names sort by character code: uppercase before lowercase, a capital before '_' and a prefix
 * before its longer forms. A numeric suffix therefore does not map to a numeric step. Gaps between
 * neighbours leave some values in the range without a field. No field is final, so each read
 * returns what the field holds at that moment.
 */
package app.ids;

/** @noinspection ALL*/
public abstract class ViewIds {
     //region @id
    public static int BOTTOM_END = 0x7f090001;
    /**
     * Not final, so the Java compiler does not inline this value into callers; each use reads the
     * field at run time. An assignment anywhere to ViewIds.BOTTOM_START changes what every later
     * read returns, while copies taken earlier keep the old number.
     */
    public static int BOTTOM_START = 0x7f090002;
    /**
     * Jumps from 0x7f090002 to 0x7f090007, so the four values 0x7f090003 to 0x7f090006 match no
     * field of this class; a reverse lookup of one of them by scanning these fields finds nothing.
     */
    public static int NO_DEBUG = 0x7f090007;
    /**
     * SHOW_ALL, SHOW_PATH and SHOW_PROGRESS take 0x09, 0x0a and 0x0b in the low half, following
     * character order: 'A' is below 'P', and then 'A' is below 'R'.
     */
    public static int SHOW_ALL = 0x7f090009;
    public static int SHOW_PATH = 0x7f09000a;
    public static int SHOW_PROGRESS = 0x7f09000b;
    /**
     * A non-final static field is not a constant expression, so none of these names can be a case
     * label in a switch or an annotation value; code that dispatches on them has to compare with
     * == in an if chain.
     */
    public static int TOP_END = 0x7f09000d;
    /**
     * TOP_START at 0x0e is the last uppercase name; all uppercase names precede the lowercase ones
     * because 'T' (0x54) and the other capitals sort below 'a' (0x61).
     */
    public static int TOP_START = 0x7f09000e;

    /**
     * Starts the lowercase run one above TOP_START: 0x0e + 1 = 0x0f, decimal 2131296271.
     */
    public static int abuse_alert_warning_icon_image_view = 0x7f09000f;
    public static int accelerate = 0x7f090010;
    public static int accessibility_action_clickable_span = 0x7f090011;
    /**
     * _0 is 0x7f090012 (2131296274), but the numbered actions are not laid out by their number, so
     * adding n to this value does not give action n. Worked case: 0x12 + 2 = 0x14, which is
     * accessibility_custom_action_10, while accessibility_custom_action_2 is 0x1e, twelve above
     * _0.
     */
    public static int accessibility_custom_action_0 = 0x7f090012;
    public static int accessibility_custom_action_1 = 0x7f090013;
    /**
     * _10 falls between _1 and _11 because names compare character by character: '_1' is a prefix
     * of '_10' so it sorts first, and at the last character '0' (0x30) is below '1' (0x31).
     */
    public static int accessibility_custom_action_10 = 0x7f090014;
    public static int accessibility_custom_action_11 = 0x7f090015;
    public static int accessibility_custom_action_12 = 0x7f090016;
    public static int accessibility_custom_action_13 = 0x7f090017;
    public static int accessibility_custom_action_14 = 0x7f090018;
    public static int accessibility_custom_action_15 = 0x7f090019;
    public static int accessibility_custom_action_16 = 0x7f09001a;
    public static int accessibility_custom_action_17 = 0x7f09001b;
    public static int accessibility_custom_action_18 = 0x7f09001c;
    public static int accessibility_custom_action_19 = 0x7f09001d;
    /**
     * _2 comes only after _19 because at the first digit '2' (0x32) is above '1' (0x31); that puts
     * it at 0x1e, decimal 2131296286.
     */
    public static int accessibility_custom_action_2 = 0x7f09001e;
    public static int accessibility_custom_action_20 = 0x7f09001f;
    public static int accessibility_custom_action_21 = 0x7f090020;
    public static int accessibility_custom_action_22 = 0x7f090021;
    public static int accessibility_custom_action_23 = 0x7f090022;
    public static int accessibility_custom_action_24 = 0x7f090023;
    public static int accessibility_custom_action_25 = 0x7f090024;
    public static int accessibility_custom_action_26 = 0x7f090025;
    public static int accessibility_custom_action_27 = 0x7f090026;
    public static int accessibility_custom_action_28 = 0x7f090027;
    public static int accessibility_custom_action_29 = 0x7f090028;
    public static int accessibility_custom_action_3 = 0x7f090029;
    public static int accessibility_custom_action_30 = 0x7f09002a;
    /**
     * _31 at 0x2b is the highest-numbered action name but not the highest value of the run; _4 to
     * _9 follow at 0x2c to 0x31 because '4' sorts above '3'.
     */
    public static int accessibility_custom_action_31 = 0x7f09002b;
    public static int accessibility_custom_action_4 = 0x7f09002c;
    public static int accessibility_custom_action_5 = 0x7f09002d;
    public static int accessibility_custom_action_6 = 0x7f09002e;
    public static int accessibility_custom_action_7 = 0x7f09002f;
    public static int accessibility_custom_action_8 = 0x7f090030;
    /**
     * _9 closes the run at 0x31, which is _0 + 31 (2131296305). Turning an index into one of these
     * ids therefore needs the fields listed by name in numeric order, _0 through _31, not
     * arithmetic on _0.
     */
    public static int accessibility_custom_action_9 = 0x7f090031;

    /**
     * actionDown at 0x35 follows the end of the accessibility run at 0x31, so 0x32 to 0x34 have no
     * field here.
     */
    public static int actionDown = 0x7f090035;
    public static int actionDownUp = 0x7f090036;
    /**
     * actionUp (0x37) sorts before action_bar (0x38) because at the seventh character 'U' is 0x55
     * and '_' is 0x5f; camelCase names with a capital there precede the underscore names that
     * share the prefix.
     */
    public static int actionUp = 0x7f090037;
    /**
     * action_bar precedes action_bar_activity_content and the other action_bar_ names because a
     * string that is a prefix of another sorts first.
     */
    public static int action_bar = 0x7f090038;
    public static int action_bar_activity_content = 0x7f090039;
    public static int action_bar_container = 0x7f09003a;
    public static int action_bar_root = 0x7f09003b;
    public static int action_bar_spinner = 0x7f09003c;
    public static int action_bar_subtitle = 0x7f09003d;
    public static int action_bar_title = 0x7f09003e;
    public static int action_container = 0x7f090040;
    public static int action_context_bar = 0x7f090041;
    public static int action_divider = 0x7f090042;

    /**
     * action_image at 0x45 follows action_divider at 0x42, a step of three, so 0x43 and 0x44 match
     * no field in this class.
     */
    public static int action_image = 0x7f090045;
    public static int action_menu_divider = 0x7f090046;
    public static int action_menu_presenter = 0x7f090047;
    public static int action_mode_bar = 0x7f090048;
    public static int action_mode_bar_stub = 0x7f090049;
    public static int action_mode_close_button = 0x7f09004a;

    public static int action_search = 0x7f09004d;

    public static int action_text = 0x7f09004f;
    public static int actions = 0x7f090050;
    public static int activity_chooser_view_content = 0x7f090051;
    /**
     * add is 0x53 (2131296339) and adjust_height is 0x74 (2131296372), a step of 0x21, or 33. That
     * leaves 32 values between them without a name here, so neighbouring fields cannot be assumed
     * to differ by one.
     */
    public static int add = 0x7f090053;
    public static int adjust_height = 0x7f090074;
    public static int adjust_width = 0x7f090075;
    public static int alertTitle = 0x7f090076;

    public static int aligned = 0x7f09007a;
    public static int allStates = 0x7f09007c;

    public static int animateToEnd = 0x7f09008c;
    public static int animateToStart = 0x7f09008d;
    /**
     * antiClockwise (0x8e) comes before anticipate (0x8f) because capital 'C' (0x43) is below
     * lowercase 'c' (0x63); case is not folded when these names are ordered.
     */
    public static int antiClockwise = 0x7f09008e;
    public static int anticipate = 0x7f09008f;

    public static int arc = 0x7f090092;
    public static int article_fragment_parent = 0x7f090093;

    public static int asConfigured = 0x7f090094;
    public static int async = 0x7f090095;

    public static int auto = 0x7f090098;
    /**
     * autoComplete (0x99), autoCompleteToEnd (0x9b) and autoCompleteToStart (0x9c) show the prefix
     * rule again, and 0x9a between them belongs to no field.
     */
    public static int autoComplete = 0x7f090099;

    public static int autoCompleteToEnd = 0x7f09009b;

    public static int autoCompleteToStart = 0x7f09009c;

    /**
     * 0x7f0900a3 is 2131296419 in decimal. To find a field from a decimal id, subtract 2131296256
     * (0x7f090000) and look for the remaining low half, here 163 = 0xa3.
     */
    public static int background_animation_view = 0x7f0900a3;



    public static int barrier = 0x7f0900b2;
    public static int baseline = 0x7f0900b3;

    public static int bestChoice = 0x7f0900b6;


    public static int blocking = 0x7f0900bc;
    /**
     * The botcardimageview names (0xc2, 0xc3) sort before bottom because 'c' is below 't' at the
     * fourth character.
     */
    public static int botcardimageviewtoolbar = 0x7f0900c2;
    public static int botcardimageviewzoom = 0x7f0900c3;

    /**
     * bottom (0xc4), bottom_spacer (0xcb) and bottomsheetemptyview (0xcd) keep name order: the
     * bare word first, then '_' (0x5f) before 's' (0x73).
     */
    public static int bottom = 0x7f0900c4;

    public static int bottom_spacer = 0x7f0900cb;
    public static int bottom_spacer_view_card = 0x7f0900cc;
    public static int bottomsheetemptyview = 0x7f0900cd;


    public static int bounce = 0x7f0900ce;




    public static int browser_actions_header_text = 0x7f0900d5;

    public static int browser_actions_menu_item_icon = 0x7f0900d6;

    public static int browser_actions_menu_item_text = 0x7f0900d7;

    public static int browser_actions_menu_items = 0x7f0900d8;

    public static int browser_actions_menu_view = 0x7f0900d9;


    public static int buttonPanel = 0x7f0900e8;


    public static int callMeasure = 0x7f090109;

    public static int cancel_button = 0x7f09010b;


    public static int carryVelocity = 0x7f090119;



    public static int center = 0x7f090122;


    public static int centerCrop = 0x7f090123;
    public static int centerInside = 0x7f090124;
    public static int chain = 0x7f090127;
    /**
     * chain2 sits one above chain (0x128 against 0x127) because chain is its prefix.
     */
    public static int chain2 = 0x7f090128;


    public static int chat_parent_layout = 0x7f09012e;
    public static int checkbox = 0x7f090132;


    /**
     * checked (0x135) follows checkbox (0x132) because 'b' is below 'e' at the sixth character;
     * 0x133 and 0x134 belong to no field here.
     */
    public static int checked = 0x7f090135;
    public static int chronometer = 0x7f09013a;
    public static int circle_center = 0x7f09013b;


    public static int clear_text = 0x7f090145;


    public static int clockwise = 0x7f090148;
    public static int closest = 0x7f09014b;

    public static int column = 0x7f09014e;
    public static int column_reverse = 0x7f09014f;


    public static int compress = 0x7f09015f;
    public static int confirm_button = 0x7f090160;



    public static int connector_view = 0x7f090164;
    public static int connector_view_alternative = 0x7f090165;

    public static int constraint = 0x7f090166;


    public static int container = 0x7f09016c;

    /**
     * content is 0x180, decimal 2131296640; contentPanel, two above at 0x182, follows it as a
     * longer name with content as its prefix.
     */
    public static int content = 0x7f090180;


    public static int contentPanel = 0x7f090182;

    /**
     * contiguous (0x186) precedes continuousVelocity (0x188) because 'g' is below 'n' at the sixth
     * character.
     */
    public static int contiguous = 0x7f090186;


    public static int continuousVelocity = 0x7f090188;

    public static int coordinator = 0x7f09019d;
    public static int cos = 0x7f09019e;


    public static int counterclockwise = 0x7f09019f;


    public static int cradle = 0x7f0901a8;


    public static int creator_name = 0x7f0901a9;
    public static int creator_profile_icon = 0x7f0901aa;


    public static int currentState = 0x7f0901bf;

    public static int custom = 0x7f0901c0;
    public static int customPanel = 0x7f0901c1;

    public static int cut = 0x7f0901c3;

    public static int dark = 0x7f0901cf;

    public static int date_picker_actions = 0x7f0901d2;

    public static int decelerate = 0x7f0901d3;
    public static int decelerateAndComplete = 0x7f0901d4;
    public static int decor_content_parent = 0x7f0901d5;
    public static int default_activity_button = 0x7f0901d6;

    public static int deltaRelative = 0x7f0901d7;

    public static int design_bottom_sheet = 0x7f0901db;
    public static int design_menu_item_action_area = 0x7f0901dc;
    public static int design_menu_item_action_area_stub = 0x7f0901dd;
    public static int design_menu_item_text = 0x7f0901de;
    public static int design_navigation_view = 0x7f0901df;

    public static int dialog_button = 0x7f0901e2;


    public static int disjoint = 0x7f0901f0;

    public static int download_image = 0x7f0901f8;

    public static int dragAnticlockwise = 0x7f0901f9;
    public static int dragClockwise = 0x7f0901fa;
    public static int dragDown = 0x7f0901fb;
    public static int dragEnd = 0x7f0901fc;
    public static int dragLeft = 0x7f0901fd;
    public static int dragRight = 0x7f0901fe;
    public static int dragStart = 0x7f0901ff;
    /**
     * dragUp (0x200), drag_here_to_dismiss_text_view (0x201) and dragger (0x202) come in that
     * order because at the fifth character 'U' (0x55) is below '_' (0x5f), which is below 'g'
     * (0x67).
     */
    public static int dragUp = 0x7f090200;
    public static int drag_here_to_dismiss_text_view = 0x7f090201;
    public static int dragger = 0x7f090202;


    public static int dropdown_menu = 0x7f090203;


    /**
     * easeIn, easeInOut and easeOut take 0x205, 0x206 and 0x207: easeIn is a prefix of easeInOut,
     * and 'I' sorts before 'O'.
     */
    public static int easeIn = 0x7f090205;
    public static int easeInOut = 0x7f090206;
    public static int easeOut = 0x7f090207;
    /**
     * east at 0x208 follows the ease names because 't' is above 'e' at the fourth character.
     */
    public static int east = 0x7f090208;


    public static int edge = 0x7f09020d;





    public static int edit_or_reply_attachment_type_image = 0x7f090219;
    public static int edit_or_reply_close = 0x7f09021a;
    public static int edit_or_reply_image_preview = 0x7f09021b;
    public static int edit_or_reply_message_sub_text = 0x7f09021c;
    public static int edit_or_reply_title_text = 0x7f09021d;
    public static int edit_query = 0x7f09021e;

    public static int elastic = 0x7f090222;



    public static int embed = 0x7f090229;


    /**
     * end (0x22a), endToStart (0x22b) and end_barrier (0x22c) repeat the pattern: bare word, then
     * the capital, then the underscore.
     */
    public static int end = 0x7f09022a;
    public static int endToStart = 0x7f09022b;

    public static int end_barrier = 0x7f09022c;

    public static int expand_activities_button = 0x7f090261;

    public static int expanded_menu = 0x7f090267;



    public static int fab_scroll_to_end = 0x7f09026a;
    /**
     * fab_scroll_to_end (0x26a) precedes fade (0x26b) because 'b' is below 'd' at the third
     * character.
     */
    public static int fade = 0x7f09026b;


    public static int fill = 0x7f090272;


    public static int filled = 0x7f090275;

    public static int fitCenter = 0x7f09027b;
    public static int fitEnd = 0x7f09027c;
    public static int fitStart = 0x7f09027d;
    public static int fitXY = 0x7f09027f;

    public static int fixed = 0x7f090280;


    public static int flex_end = 0x7f090281;



    public static int flex_start = 0x7f090282;


    public static int flip = 0x7f090283;



    public static int floating = 0x7f090284;

    public static int forever = 0x7f090286;


    public static int fragment_container_view_tag = 0x7f09028d;


    public static int frost = 0x7f09028f;


    public static int fullscreen_header = 0x7f090292;


    public static int ghost_view = 0x7f090294;
    public static int ghost_view_holder = 0x7f090295;

    public static int glide_custom_view_target_tag = 0x7f090296;


    public static int gone = 0x7f090299;

    public static int gradient_scrim_view = 0x7f0902ab;

    public static int group_divider = 0x7f0902b2;

    public static int header_title = 0x7f0902b9;


    public static int home = 0x7f0902cb;

    public static int honorRequest = 0x7f0902ce;

    public static int horizontal_only = 0x7f0902d1;


    public static int hybrid = 0x7f0902d2;


    public static int icon = 0x7f0902d3;


    public static int icon_group = 0x7f0902d5;


    public static int icon_only = 0x7f0902d6;


    public static int ignore = 0x7f0902d8;
    public static int ignoreRequest = 0x7f0902d9;


    public static int image = 0x7f0902da;


    public static int image_operation = 0x7f0902e6;
    public static int image_replied_attachment_type = 0x7f0902e7;
    /**
     * image_replied_attachment_type (0x2e7) comes before image_reply (0x2e8) because 'i' (0x69) is
     * below 'y' (0x79) where the two names first differ.
     */
    public static int image_reply = 0x7f0902e8;

    public static int imageview_viewpager = 0x7f0902ec;


    public static int immediateStop = 0x7f0902f2;

    public static int included = 0x7f0902f3;
    public static int indeterminate = 0x7f0902f4;

    public static int info = 0x7f0902f5;




    public static int invisible = 0x7f090302;


    public static int inward = 0x7f090303;



    public static int italic = 0x7f090307;

    public static int item_touch_helper_previous_elevation = 0x7f090310;



    public static int jumpToEnd = 0x7f090315;


    public static int jumpToStart = 0x7f090316;


    public static int labeled = 0x7f09031a;



    public static int layout = 0x7f09031e;
    public static int layout_conversation = 0x7f090321;
    public static int layout_edit_reply = 0x7f090322;

    public static int layout_message_loading_dialog = 0x7f090324;

    public static int left = 0x7f090330;


    /**
     * leftToRight (0x331) sits between left (0x330) and left_line (0x332), a capital again sorting
     * before an underscore.
     */
    public static int leftToRight = 0x7f090331;



    public static int left_line = 0x7f090332;




    public static int legacy = 0x7f090333;




    public static int light = 0x7f090334;


    public static int line1 = 0x7f090335;


    /**
     * line1 (0x335) and line3 (0x336) are adjacent values although their digits differ by two, so
     * a suffix digit says nothing about the gap between ids.
     */
    public static int line3 = 0x7f090336;



    public static int linear = 0x7f090339;




    public static int listMode = 0x7f09033c;


    /**
     * listMode (0x33c) sorts before list_item (0x33d) because 'M' (0x4d) is below '_'.
     */
    public static int list_item = 0x7f09033d;


    public static int load_more_background = 0x7f090343;

    /**
     * load_more_background (0x343) precedes loader (0x344) because '_' (0x5f) is below 'e' (0x65).
     */
    public static int loader = 0x7f090344;

    public static int loading_layout = 0x7f09034a;



    /**
     * m3_side_sheet at 0x356 comes before marquee because the digit '3' (0x33) sorts below any
     * letter.
     */
    public static int m3_side_sheet = 0x7f090356;


    public static int marquee = 0x7f09035b;



    public static int masked = 0x7f09035c;
    public static int match_constraint = 0x7f09035e;
    public static int match_parent = 0x7f09035f;

    public static int material_clock_display = 0x7f090361;
    public static int material_clock_display_and_toggle = 0x7f090362;
    public static int material_clock_face = 0x7f090363;
    public static int material_clock_hand = 0x7f090364;
    public static int material_clock_level = 0x7f090365;
    public static int material_clock_period_am_button = 0x7f090366;
    public static int material_clock_period_pm_button = 0x7f090367;
    public static int material_clock_period_toggle = 0x7f090368;
    public static int material_hour_text_input = 0x7f090369;
    public static int material_hour_tv = 0x7f09036a;
    public static int material_label = 0x7f09036b;
    public static int material_minute_text_input = 0x7f09036c;
    public static int material_minute_tv = 0x7f09036d;
    public static int material_textinput_timepicker = 0x7f09036e;
    public static int material_timepicker_cancel_button = 0x7f09036f;
    public static int material_timepicker_container = 0x7f090370;
    public static int material_timepicker_mode_button = 0x7f090371;
    public static int material_timepicker_ok_button = 0x7f090372;
    public static int material_timepicker_view = 0x7f090373;
    public static int material_value_index = 0x7f090374;
    /**
     * matrix (0x375) follows every material_ name because 'r' is above 'e' at the fourth
     * character.
     */
    public static int matrix = 0x7f090375;


    public static int medium = 0x7f090378;
    public static int message = 0x7f09037c;

    public static int message_operation_parent = 0x7f09037d;

    public static int middle = 0x7f09037f;


    public static int mini = 0x7f090382;




    public static int mobilisten_message_actions_recycler_view = 0x7f090383;




    public static int modal_background = 0x7f090384;


    public static int month_grid = 0x7f090386;

    public static int month_navigation_bar = 0x7f090387;



    public static int month_navigation_fragment_toggle = 0x7f090388;


    public static int month_navigation_next = 0x7f090389;


    public static int month_navigation_previous = 0x7f09038a;


    public static int month_title = 0x7f09038b;

    public static int motion_base = 0x7f09038c;

    public static int mtrl_anchor_parent = 0x7f09038d;
    public static int mtrl_calendar_day_selector_frame = 0x7f09038e;

    public static int mtrl_calendar_days_of_week = 0x7f09038f;

    public static int mtrl_calendar_frame = 0x7f090390;

    public static int mtrl_calendar_main_pane = 0x7f090391;
    public static int mtrl_calendar_months = 0x7f090392;

    public static int mtrl_calendar_selection_frame = 0x7f090393;
    public static int mtrl_calendar_text_input_frame = 0x7f090394;
    public static int mtrl_calendar_year_selector_frame = 0x7f090395;
    public static int mtrl_card_checked_layer_id = 0x7f090396;
    public static int mtrl_child_content_container = 0x7f090397;
    public static int mtrl_internal_children_alpha_tag = 0x7f090398;
    public static int mtrl_motion_snapshot_view = 0x7f090399;
    public static int mtrl_picker_fullscreen = 0x7f09039a;
    public static int mtrl_picker_header = 0x7f09039b;

    public static int mtrl_picker_header_selection_text = 0x7f09039c;
    public static int mtrl_picker_header_title_and_selection = 0x7f09039d;
    public static int mtrl_picker_header_toggle = 0x7f09039e;
    public static int mtrl_picker_text_input_date = 0x7f09039f;
    public static int mtrl_picker_text_input_range_end = 0x7f0903a0;
    public static int mtrl_picker_text_input_range_start = 0x7f0903a1;
    public static int mtrl_picker_title_text = 0x7f0903a2;
    public static int mtrl_view_tag_bottom_padding = 0x7f0903a3;
    public static int multiply = 0x7f0903a5;





    public static int navigation_bar_item_active_indicator_view = 0x7f0903ad;
    public static int navigation_bar_item_icon_container = 0x7f0903ae;
    public static int navigation_bar_item_icon_view = 0x7f0903af;
    public static int navigation_bar_item_labels_group = 0x7f0903b0;
    public static int navigation_bar_item_large_label_view = 0x7f0903b1;
    public static int navigation_bar_item_small_label_view = 0x7f0903b2;
    public static int navigation_header_container = 0x7f0903b3;
    public static int neverCompleteToEnd = 0x7f0903b9;

    public static int neverCompleteToStart = 0x7f0903ba;

    /**
     * noState is 0x3c0, decimal 2131297216, and precedes none (0x3c2) because capital 'S' sorts
     * below 'n'.
     */
    public static int noState = 0x7f0903c0;

    public static int none = 0x7f0903c2;
    public static int normal = 0x7f0903c3;

    /**
     * north (0x3c4) sits after normal (0x3c3) because 't' follows 'm' at the fourth character.
     */
    public static int north = 0x7f0903c4;






    public static int notification_background = 0x7f0903c5;
    public static int notification_main_column = 0x7f0903c6;
    public static int notification_main_column_container = 0x7f0903c7;

    public static int nowrap = 0x7f0903c8;

    public static int off = 0x7f0903c9;
    public static int on = 0x7f0903cf;

    public static int open_search_bar_text_view = 0x7f0903d5;

    public static int open_search_view_background = 0x7f0903d6;

    public static int open_search_view_clear_button = 0x7f0903d7;
    public static int open_search_view_content_container = 0x7f0903d8;

    public static int open_search_view_divider = 0x7f0903d9;
    public static int open_search_view_dummy_toolbar = 0x7f0903da;

    public static int open_search_view_edit_text = 0x7f0903db;
    public static int open_search_view_header_container = 0x7f0903dc;

    public static int open_search_view_root = 0x7f0903dd;

    public static int open_search_view_scrim = 0x7f0903de;

    public static int open_search_view_search_prefix = 0x7f0903df;
    public static int open_search_view_status_bar_spacer = 0x7f0903e0;

    public static int open_search_view_toolbar = 0x7f0903e1;
    public static int open_search_view_toolbar_container = 0x7f0903e2;

    public static int outline = 0x7f0903f1;

    public static int outward = 0x7f0903f2;
    public static int overshoot = 0x7f0903f4;


    public static int packed = 0x7f0903f5;


    public static int paddingLayer = 0x7f0903f6;


    public static int parallax = 0x7f0903fa;


    /**
     * parent, parentPanel, parentRelative, parent_layout and parent_matrix run from 0x3fb to 0x3ff
     * one apart: 'P' is below 'R', which is below '_', and 'l' is below 'm' among the underscore
     * names.
     */
    public static int parent = 0x7f0903fb;


    public static int parentPanel = 0x7f0903fc;


    public static int parentRelative = 0x7f0903fd;


    public static int parent_layout = 0x7f0903fe;


    public static int parent_matrix = 0x7f0903ff;
    public static int password_toggle = 0x7f090401;


    public static int path = 0x7f090402;


    public static int pathRelative = 0x7f090403;


    /**
     * percent at 0x43a is 0x37 (55) above pathRelative at 0x403, so the 54 values between them
     * have no field here. In decimal, percent is 2131297338.
     */
    public static int percent = 0x7f09043a;


    public static int pin = 0x7f09043f;


    public static int position = 0x7f090442;

    public static int postLayout = 0x7f090443;

    public static int pressed = 0x7f090456;



    public static int progress_bar = 0x7f090467;

    public static int progress_circular = 0x7f09046a;

    public static int progress_horizontal = 0x7f09046c;



    public static int radio = 0x7f090481;




    public static int rectangles = 0x7f090489;

    public static int recycler_view_message_operations = 0x7f09048d;


    public static int regular = 0x7f09048f;


    public static int reopen_layout_divider = 0x7f090490;
    public static int replied_message_background = 0x7f090491;
    public static int replied_message_image_preview = 0x7f090492;


    public static int report_drawn = 0x7f090493;


    public static int resource_title = 0x7f090495;

    public static int resource_type = 0x7f090496;


    public static int resourceview_layout = 0x7f090497;


    public static int resourceview_parent = 0x7f090498;


    public static int reverseSawtooth = 0x7f09049b;


    public static int right = 0x7f09049d;


    public static int rightToLeft = 0x7f09049e;





    public static int right_icon = 0x7f09049f;



    public static int right_line = 0x7f0904a0;



    public static int right_side = 0x7f0904a1;

    public static int ripple_mask = 0x7f0904a3;



    public static int rounded = 0x7f0904aa;

    public static int row = 0x7f0904ab;


    public static int row_index_key = 0x7f0904ac;

    public static int row_reverse = 0x7f0904ad;

    public static int satellite = 0x7f0904b9;

    public static int save_non_transition_alpha = 0x7f0904bc;

    public static int save_overlay_view = 0x7f0904bd;

    public static int sawtooth = 0x7f0904be;

    public static int scale = 0x7f0904bf;


    public static int screen = 0x7f0904c0;


    public static int scrim_view = 0x7f0904c1;


    public static int scrollIndicatorDown = 0x7f0904c3;


    public static int scrollIndicatorUp = 0x7f0904c4;


    /**
     * scrollView (0x4c5) precedes scrollable (0x4c7) because capital 'V' (0x56) sorts below 'a'.
     */
    public static int scrollView = 0x7f0904c5;



    public static int scrollable = 0x7f0904c7;


    public static int scrollingIndicator = 0x7f0904c8;


    public static int scrollingIndicatorParent = 0x7f0904c9;


    public static int search_badge = 0x7f0904ca;


    public static int search_bar = 0x7f0904cb;


    public static int search_button = 0x7f0904cc;


    public static int search_close_btn = 0x7f0904cd;


    public static int search_edit_frame = 0x7f0904ce;


    public static int search_go_btn = 0x7f0904cf;


    public static int search_mag_icon = 0x7f0904d0;


    public static int search_plate = 0x7f0904d1;


    public static int search_src_text = 0x7f0904d2;


    public static int search_voice_btn = 0x7f0904d3;




    public static int select_dialog_listview = 0x7f0904de;

    public static int selected = 0x7f0904e1;

    public static int selection_type = 0x7f0904e4;

    public static int sessionclock = 0x7f0904e7;



    public static int share_image = 0x7f0904e9;
    /**
     * share_image (0x4e9) precedes sharedValueSet (0x4ea) because '_' (0x5f) is below 'd' (0x64)
     * at the sixth character.
     */
    public static int sharedValueSet = 0x7f0904ea;
    public static int sharedValueUnset = 0x7f0904eb;



    /**
     * shortcut at 0x50d is 0x22 (34) above sharedValueUnset at 0x4eb, another stretch of values
     * without a field in this class.
     */
    public static int shortcut = 0x7f09050d;









    public static int sin = 0x7f090513;
    /**
     * siq_action_button at 0x514 (2131297556) opens the long siq_ run; sin, just before it, sorts
     * lower because 'n' is below 'q'.
     */
    public static int siq_action_button = 0x7f090514;
    public static int siq_action_layout = 0x7f090515;


    public static int siq_action_parent = 0x7f090516;
    public static int siq_advertise_badge_content = 0x7f090517;
    public static int siq_advertise_badge_image = 0x7f090518;
    public static int siq_advertise_badge_layout = 0x7f090519;
    public static int siq_advertise_badge_parent = 0x7f09051a;


    public static int siq_article_and_sub_category_separator = 0x7f09051b;


    public static int siq_article_and_sub_category_spacer = 0x7f09051c;
    public static int siq_article_base_frame = 0x7f09051d;
    public static int siq_article_bottom_view = 0x7f09051e;
    public static int siq_article_bottom_view_shadow = 0x7f09051f;
    public static int siq_article_category_parent = 0x7f090520;
    public static int siq_article_content_parent = 0x7f090521;
    public static int siq_article_department_parent = 0x7f090522;
    public static int siq_article_icon = 0x7f090523;
    public static int siq_article_name = 0x7f090524;
    public static int siq_article_or_category_icon = 0x7f090525;
    public static int siq_article_parent = 0x7f090526;
    public static int siq_article_views = 0x7f090527;
    public static int siq_article_webview = 0x7f090528;
    public static int siq_article_widget_timetextview = 0x7f090529;
    /**
     * siq_articles_button (0x52a) follows siq_article_widget_timetextview (0x529) because after
     * the shared prefix siq_article, '_' is below 's'; so every siq_article_ name comes before the
     * siq_articles_ ones.
     */
    public static int siq_articles_button = 0x7f09052a;
    public static int siq_articles_count = 0x7f09052b;
    public static int siq_articles_emptystate = 0x7f09052c;
    public static int siq_articles_framelayout = 0x7f09052d;
    public static int siq_articles_progress = 0x7f09052e;
    public static int siq_articles_recycler_view = 0x7f09052f;
    public static int siq_articles_search_progress = 0x7f090530;
    public static int siq_articles_sub_categories_count = 0x7f090531;
    public static int siq_articles_subcategory_toggle_button = 0x7f090532;
    public static int siq_articles_toolbar = 0x7f090533;

    public static int siq_att_action_icon = 0x7f090534;
    public static int siq_att_download_button = 0x7f090535;
    public static int siq_att_download_parent = 0x7f090536;
    public static int siq_att_file_dot_separator = 0x7f090537;
    public static int siq_att_file_ext = 0x7f090538;
    public static int siq_att_icon = 0x7f090539;
    public static int siq_att_icon_parent = 0x7f09053a;
    public static int siq_att_name = 0x7f09053b;
    public static int siq_att_progressbar = 0x7f09053c;
    public static int siq_att_size = 0x7f09053d;
    public static int siq_att_status_icon = 0x7f09053e;
    public static int siq_att_status_layout = 0x7f09053f;
    public static int siq_att_timeView = 0x7f090540;
    /**
     * siq_attachment_detail_parent (0x541) follows siq_att_timeView (0x540) because after siq_att
     * the underscore sorts below 'a'.
     */
    public static int siq_attachment_detail_parent = 0x7f090541;
    public static int siq_attachment_detail_text = 0x7f090542;
    public static int siq_attachment_dialog_image = 0x7f090543;
    public static int siq_attachment_dialog_text = 0x7f090544;
    public static int siq_attachment_icon = 0x7f090545;
    public static int siq_attachment_message_edited_text = 0x7f090546;
    public static int siq_audio_action_icon = 0x7f090547;
    public static int siq_audio_cancel_icon = 0x7f090548;
    public static int siq_audio_download_parent = 0x7f090549;
    public static int siq_audio_download_progress_parent = 0x7f09054a;
    public static int siq_audio_duration = 0x7f09054b;
    public static int siq_audio_duration_parent = 0x7f09054c;
    public static int siq_audio_input = 0x7f09054d;
    public static int siq_audio_layout = 0x7f09054e;


    public static int siq_audio_message_edited = 0x7f09054f;
    public static int siq_audio_progressbar = 0x7f090550;
    public static int siq_audio_seekbar = 0x7f090551;
    public static int siq_audio_seekbar_parent = 0x7f090552;
    public static int siq_audio_status_icon = 0x7f090553;
    public static int siq_audio_status_layout = 0x7f090554;
    public static int siq_audio_timeView = 0x7f090555;
    public static int siq_audioparent = 0x7f090556;
    public static int siq_base_message_layout = 0x7f090557;

    public static int siq_bot_file_upload_background_image = 0x7f090558;

    public static int siq_bot_file_upload_button_group = 0x7f090559;

    public static int siq_bot_file_upload_button_text = 0x7f09055a;

    public static int siq_bot_file_upload_button_view = 0x7f09055b;

    public static int siq_bot_file_upload_icon_image_view = 0x7f09055c;

    public static int siq_bot_file_upload_layout_parent = 0x7f09055d;



    public static int siq_bottom_layout = 0x7f09055e;

    public static int siq_bottom_layout_separator = 0x7f09055f;
    public static int siq_calendar_timetextview = 0x7f090560;
    /**
     * The siq_calender_ names follow siq_calendar_timetextview (0x560) because 'e' is above 'a'
     * where the spellings differ; both spellings are separate fields, so callers must use each one
     * exactly as written.
     */
    public static int siq_calender_from_date_parent = 0x7f090561;
    public static int siq_calender_from_time_parent = 0x7f090562;
    public static int siq_calender_to_date_parent = 0x7f090563;
    public static int siq_calender_to_time_parent = 0x7f090564;
    public static int siq_calender_tz_parent = 0x7f090565;
    public static int siq_campaign_checkbox = 0x7f090566;
    public static int siq_campaign_input_parent = 0x7f090567;
    public static int siq_campaign_text = 0x7f090568;
    public static int siq_cardview_background = 0x7f090569;
    public static int siq_category_title = 0x7f09056a;
    public static int siq_category_view = 0x7f09056b;
    public static int siq_chat_card_action_label = 0x7f09056c;
    public static int siq_chat_card_action_progressbar = 0x7f09056d;
    public static int siq_chat_card_actions_divider = 0x7f09056e;
    public static int siq_chat_card_actions_list = 0x7f09056f;
    public static int siq_chat_card_actions_parent = 0x7f090570;
    public static int siq_chat_card_article_image = 0x7f090571;
    public static int siq_chat_card_article_item_parent = 0x7f090572;
    public static int siq_chat_card_article_name = 0x7f090573;
    public static int siq_chat_card_articles_list = 0x7f090574;
    public static int siq_chat_card_articles_list_parent = 0x7f090575;
    public static int siq_chat_card_articles_parent = 0x7f090576;
    public static int siq_chat_card_articles_title = 0x7f090577;
    public static int siq_chat_card_bot_skip_layout = 0x7f090578;
    public static int siq_chat_card_button = 0x7f090579;
    public static int siq_chat_card_button_icon = 0x7f09057a;
    public static int siq_chat_card_button_text = 0x7f09057b;
    public static int siq_chat_card_description = 0x7f09057c;
    public static int siq_chat_card_description_text_parent = 0x7f09057d;
    public static int siq_chat_card_dislike_icon = 0x7f09057e;
    public static int siq_chat_card_dislike_parent = 0x7f09057f;
    public static int siq_chat_card_dislike_text = 0x7f090580;
    public static int siq_chat_card_dropdown_button = 0x7f090581;
    public static int siq_chat_card_dropdown_button_parent = 0x7f090582;
    public static int siq_chat_card_dropdown_edittext = 0x7f090583;
    public static int siq_chat_card_dropdown_parent = 0x7f090584;
    public static int siq_chat_card_happiness_image = 0x7f090585;
    public static int siq_chat_card_happiness_parent = 0x7f090586;
    public static int siq_chat_card_happiness_timetextview = 0x7f090587;
    public static int siq_chat_card_image = 0x7f090588;
    public static int siq_chat_card_image_progressBar = 0x7f090589;
    /**
     * siq_chat_card_images_list (0x58a) comes after siq_chat_card_image_progressBar (0x589)
     * because after image, '_' (0x5f) sorts below 's' (0x73).
     */
    public static int siq_chat_card_images_list = 0x7f09058a;
    public static int siq_chat_card_images_list_layout = 0x7f09058b;
    public static int siq_chat_card_images_list_parent = 0x7f09058c;
    public static int siq_chat_card_images_parent = 0x7f09058d;
    public static int siq_chat_card_input_ccode = 0x7f09058e;
    public static int siq_chat_card_input_ccode_dropdown = 0x7f09058f;
    public static int siq_chat_card_input_ccode_text = 0x7f090590;
    public static int siq_chat_card_input_email_edittext = 0x7f090591;
    public static int siq_chat_card_input_email_parent = 0x7f090592;
    public static int siq_chat_card_input_errorview = 0x7f090593;
    public static int siq_chat_card_input_name_edittext = 0x7f090594;
    public static int siq_chat_card_input_name_parent = 0x7f090595;
    public static int siq_chat_card_input_password_edittext = 0x7f090596;
    public static int siq_chat_card_input_password_parent = 0x7f090597;
    public static int siq_chat_card_input_password_visibilityIcon = 0x7f090598;
    /**
     * visibilityLayout (0x599) follows visibilityIcon (0x598) because 'I' (0x49) is below 'L'
     * (0x4c).
     */
    public static int siq_chat_card_input_password_visibilityLayout = 0x7f090599;
    public static int siq_chat_card_input_phone_countries = 0x7f09059a;
    public static int siq_chat_card_input_phone_countries_search = 0x7f09059b;
    public static int siq_chat_card_input_phone_edittext = 0x7f09059c;
    public static int siq_chat_card_input_phone_parent = 0x7f09059d;
    public static int siq_chat_card_input_send_button = 0x7f09059e;
    public static int siq_chat_card_input_send_button_icon = 0x7f09059f;
    public static int siq_chat_card_input_url_edittext = 0x7f0905a0;
    public static int siq_chat_card_input_url_parent = 0x7f0905a1;
    /**
     * Each of the five level groups holds icon, parent and text in three consecutive values, so
     * the level n icon is 0x5a2 + 3 × (n − 1). For level 5 that gives 0x5a2 + 12 = 0x5ae, matching
     * siq_chat_card_level5_icon. This holds only because the single digits 1 to 5 sort in numeric
     * order.
     */
    public static int siq_chat_card_level1_icon = 0x7f0905a2;
    public static int siq_chat_card_level1_parent = 0x7f0905a3;
    public static int siq_chat_card_level1_text = 0x7f0905a4;
    public static int siq_chat_card_level2_icon = 0x7f0905a5;
    public static int siq_chat_card_level2_parent = 0x7f0905a6;
    public static int siq_chat_card_level2_text = 0x7f0905a7;
    public static int siq_chat_card_level3_icon = 0x7f0905a8;
    public static int siq_chat_card_level3_parent = 0x7f0905a9;
    public static int siq_chat_card_level3_text = 0x7f0905aa;
    public static int siq_chat_card_level4_icon = 0x7f0905ab;
    public static int siq_chat_card_level4_parent = 0x7f0905ac;
    public static int siq_chat_card_level4_text = 0x7f0905ad;
    public static int siq_chat_card_level5_icon = 0x7f0905ae;
    public static int siq_chat_card_level5_parent = 0x7f0905af;
    public static int siq_chat_card_level5_text = 0x7f0905b0;
    public static int siq_chat_card_like_icon = 0x7f0905b1;
    public static int siq_chat_card_like_parent = 0x7f0905b2;
    public static int siq_chat_card_like_rating_parent = 0x7f0905b3;
    public static int siq_chat_card_like_text = 0x7f0905b4;
    public static int siq_chat_card_link_divider = 0x7f0905b5;
    public static int siq_chat_card_link_image = 0x7f0905b6;
    public static int siq_chat_card_link_parent = 0x7f0905b7;
    public static int siq_chat_card_link_text = 0x7f0905b8;
    public static int siq_chat_card_links_actionlist = 0x7f0905b9;
    public static int siq_chat_card_links_actionlist_layout = 0x7f0905ba;
    public static int siq_chat_card_links_actionlist_parent = 0x7f0905bb;
    public static int siq_chat_card_links_list = 0x7f0905bc;
    public static int siq_chat_card_options = 0x7f0905bd;
    public static int siq_chat_card_slider_indicator = 0x7f0905be;
    public static int siq_chat_card_slider_indicator_text = 0x7f0905bf;
    public static int siq_chat_card_slider_parent = 0x7f0905c0;
    public static int siq_chat_card_star_parent = 0x7f0905c1;
    public static int siq_chat_card_subtitle_text = 0x7f0905c2;
    public static int siq_chat_card_text = 0x7f0905c3;
    public static int siq_chat_card_text_parent = 0x7f0905c4;
    public static int siq_chat_card_title_text = 0x7f0905c5;
    public static int siq_chat_card_type_articles = 0x7f0905c6;
    public static int siq_chat_card_type_calendar = 0x7f0905c7;
    public static int siq_chat_card_type_dropdown = 0x7f0905c8;
    public static int siq_chat_card_type_image = 0x7f0905c9;
    public static int siq_chat_card_type_image_layout = 0x7f0905ca;
    public static int siq_chat_card_type_image_parent = 0x7f0905cb;
    public static int siq_chat_card_type_input_email = 0x7f0905cc;
    public static int siq_chat_card_type_input_name = 0x7f0905cd;
    public static int siq_chat_card_type_input_password = 0x7f0905ce;
    public static int siq_chat_card_type_input_phone = 0x7f0905cf;
    public static int siq_chat_card_type_input_url = 0x7f0905d0;
    public static int siq_chat_card_type_links = 0x7f0905d1;
    public static int siq_chat_card_type_location = 0x7f0905d2;
    public static int siq_chat_card_type_multiple_product_parent = 0x7f0905d3;
    public static int siq_chat_card_type_phrases = 0x7f0905d4;
    public static int siq_chat_card_type_rating_happy = 0x7f0905d5;
    public static int siq_chat_card_type_rating_like = 0x7f0905d6;
    public static int siq_chat_card_type_rating_star = 0x7f0905d7;
    public static int siq_chat_card_type_selection = 0x7f0905d8;
    public static int siq_chat_card_type_single_product = 0x7f0905d9;
    public static int siq_chat_card_type_slider = 0x7f0905da;
    public static int siq_chat_card_type_timeslots = 0x7f0905db;
    public static int siq_chat_feedback_edittext = 0x7f0905dc;
    public static int siq_chat_feedback_heading = 0x7f0905dd;
    public static int siq_chat_feedback_layout = 0x7f0905de;
    public static int siq_chat_feedback_parent = 0x7f0905df;
    public static int siq_chat_feedback_submit_text = 0x7f0905e0;
    public static int siq_chat_fileprovider_icon = 0x7f0905e1;
    public static int siq_chat_fileprovider_parent = 0x7f0905e2;
    public static int siq_chat_fileprovider_text = 0x7f0905e3;
    public static int siq_chat_fileprovider_text_parent = 0x7f0905e4;
    public static int siq_chat_fileprovider_title = 0x7f0905e5;
    public static int siq_chat_fileprovider_title_parent = 0x7f0905e6;
    public static int siq_chat_progress = 0x7f0905e7;
    public static int siq_chat_rating_skip_text = 0x7f0905e8;
    /**
     * siq_chatimagesview_toolbar (0x5e9) comes after siq_chat_rating_skip_text (0x5e8) because
     * after siq_chat the underscore sorts below 'i'.
     */
    public static int siq_chatimagesview_toolbar = 0x7f0905e9;
    public static int siq_chatmessagesrecylerview = 0x7f0905ea;
    public static int siq_connected_to_banner = 0x7f0905eb;
    public static int siq_connected_to_banner_text = 0x7f0905ec;
    public static int siq_conversation_badge = 0x7f0905ed;
    public static int siq_conversation_divider = 0x7f0905ee;
    public static int siq_conversation_emptystate = 0x7f0905ef;
    public static int siq_conversation_imageview = 0x7f0905f0;
    public static int siq_conversation_progressbar = 0x7f0905f1;
    public static int siq_conversation_status = 0x7f0905f2;
    public static int siq_conversation_statusIcon = 0x7f0905f3;
    public static int siq_conversation_subtext = 0x7f0905f4;
    public static int siq_conversation_time = 0x7f0905f5;
    public static int siq_conversation_title = 0x7f0905f6;
    public static int siq_conversation_view = 0x7f0905f7;
    public static int siq_conversationlist_parent = 0x7f0905f8;
    public static int siq_copy_imageview = 0x7f0905f9;
    public static int siq_copy_layout = 0x7f0905fa;
    public static int siq_copy_textview = 0x7f0905fb;
    public static int siq_countries_name = 0x7f0905fc;
    public static int siq_countries_parent = 0x7f0905fd;
    public static int siq_delete_imageview = 0x7f0905fe;
    public static int siq_delete_layout = 0x7f0905ff;
    public static int siq_delete_textview = 0x7f090600;
    public static int siq_department_icon = 0x7f090601;
    public static int siq_department_title = 0x7f090602;
    public static int siq_dept_bottomsheet = 0x7f090603;
    public static int siq_dept_dropdown_icon = 0x7f090604;
    public static int siq_dept_input_error = 0x7f090605;
    public static int siq_dept_input_parent = 0x7f090606;
    public static int siq_dept_label = 0x7f090607;
    public static int siq_dept_label_mandatory = 0x7f090608;
    public static int siq_dept_status = 0x7f090609;
    public static int siq_dept_suggestion_card_parent = 0x7f09060a;
    public static int siq_dept_suggestion_parent = 0x7f09060b;
    public static int siq_dept_suggestion_status = 0x7f09060c;
    public static int siq_dept_suggestion_text = 0x7f09060d;
    public static int siq_dept_suggestion_view = 0x7f09060e;
    public static int siq_dept_text = 0x7f09060f;
    public static int siq_dept_text_parent = 0x7f090610;
    public static int siq_dialog_dropdown_cancel = 0x7f090611;
    public static int siq_dialog_dropdown_parent = 0x7f090612;
    public static int siq_dialog_dropdown_recyclerview = 0x7f090613;
    public static int siq_dialog_dropdown_recyclerview_parent = 0x7f090614;
    public static int siq_dialog_dropdown_searchview = 0x7f090615;
    public static int siq_dialog_dropdown_searchview_parent = 0x7f090616;
    public static int siq_dialog_dropdown_separatorview = 0x7f090617;
    public static int siq_dialog_dropdown_separatorview_bottom = 0x7f090618;
    public static int siq_dialog_dropdown_submit = 0x7f090619;
    public static int siq_dialog_dropdown_submit_parent = 0x7f09061a;
    public static int siq_dialog_textview = 0x7f09061b;
    public static int siq_dialog_toolbar = 0x7f09061c;
    public static int siq_dialog_tz_nav = 0x7f09061d;
    public static int siq_dislike_icon = 0x7f09061e;
    public static int siq_dislike_icon_selected = 0x7f09061f;
    public static int siq_dislike_layout = 0x7f090620;
    public static int siq_dislike_text = 0x7f090621;
    public static int siq_drag_to_dismiss_background_view = 0x7f090622;
    public static int siq_drag_to_dismiss_close_icon_image_view = 0x7f090623;
    public static int siq_drag_to_dismiss_scrim_view = 0x7f090624;
    public static int siq_drag_to_dismiss_view_outer_background_view = 0x7f090625;
    public static int siq_dropdown_checkbox = 0x7f090626;
    public static int siq_dropdown_chipview = 0x7f090627;
    public static int siq_dropdown_chipview_icon = 0x7f090628;
    public static int siq_dropdown_chipview_layout = 0x7f090629;
    public static int siq_dropdown_chipview_parent = 0x7f09062a;
    public static int siq_dropdown_chipview_text = 0x7f09062b;
    public static int siq_dropdown_emptyview_text = 0x7f09062c;
    public static int siq_dropdown_flowlayout = 0x7f09062d;
    public static int siq_dropdown_item_parent = 0x7f09062e;
    public static int siq_dropdown_label_name = 0x7f09062f;
    public static int siq_dropdown_timetextview = 0x7f090630;
    public static int siq_email_input_error = 0x7f090631;
    public static int siq_email_input_parent = 0x7f090632;
    public static int siq_email_label = 0x7f090633;
    public static int siq_email_label_mandatory = 0x7f090634;
    public static int siq_email_text = 0x7f090635;
    public static int siq_email_text_parent = 0x7f090636;
    public static int siq_empty_search_state_group = 0x7f090637;
    public static int siq_empty_search_state_icon = 0x7f090638;
    public static int siq_empty_search_state_text = 0x7f090639;
    public static int siq_empty_state_button_icon = 0x7f09063a;
    public static int siq_empty_state_group = 0x7f09063b;
    public static int siq_empty_state_icon = 0x7f09063c;
    public static int siq_empty_state_startchat = 0x7f09063d;
    public static int siq_empty_state_startchat_layout = 0x7f09063e;
    public static int siq_empty_state_text = 0x7f09063f;
    public static int siq_fab_badge = 0x7f090640;
    public static int siq_fab_icon = 0x7f090641;
    public static int siq_fab_layout = 0x7f090642;
    public static int siq_fab_parent = 0x7f090643;
    public static int siq_feedback_button_text = 0x7f090644;
    public static int siq_feedback_card_view = 0x7f090645;
    public static int siq_file_background_view = 0x7f090646;

    public static int siq_file_details_layout = 0x7f090647;
    public static int siq_form_campaign = 0x7f090648;
    public static int siq_form_dept = 0x7f090649;
    public static int siq_form_email = 0x7f09064a;
    public static int siq_form_layout = 0x7f09064b;
    public static int siq_form_msg = 0x7f09064c;
    public static int siq_form_name = 0x7f09064d;
    public static int siq_form_phone = 0x7f09064e;
    /**
     * siq_from_date (0x64f) follows siq_form_phone (0x64e): 'o' is below 'r' at the second letter
     * after siq_, so every from name comes after the form names.
     */
    public static int siq_from_date = 0x7f09064f;
    public static int siq_from_date_title = 0x7f090650;

    public static int siq_from_time = 0x7f090651;
    public static int siq_from_time_title = 0x7f090652;
    public static int siq_image_action = 0x7f090653;
    public static int siq_image_action_parent = 0x7f090654;
    public static int siq_image_message_edited = 0x7f090655;
    public static int siq_image_status_icon = 0x7f090656;
    public static int siq_image_status_parent = 0x7f090657;
    public static int siq_image_timeView = 0x7f090658;
    public static int siq_imagepager = 0x7f090659;
    public static int siq_imagepreview = 0x7f09065a;
    public static int siq_imagepreview_send_icon = 0x7f09065b;
    public static int siq_imagepreview_send_layout = 0x7f09065c;
    public static int siq_imagesender = 0x7f09065d;
    public static int siq_imagesenttime = 0x7f09065e;
    public static int siq_img_progressbar = 0x7f09065f;
    /**
     * siq_imgactionimage (0x660) follows siq_img_progressbar (0x65f) because '_' (0x5f) sorts
     * below 'a' (0x61).
     */
    public static int siq_imgactionimage = 0x7f090660;
    public static int siq_imgactionview = 0x7f090661;
    public static int siq_imgpreview_back = 0x7f090662;
    public static int siq_imgpreview_title = 0x7f090663;
    public static int siq_imgpreview_top = 0x7f090664;
    public static int siq_info_msg = 0x7f090665;
    public static int siq_infoview_parent = 0x7f090666;
    public static int siq_input_email_timetextview = 0x7f090667;
    public static int siq_input_name_timetextview = 0x7f090668;
    public static int siq_input_password_timetextview = 0x7f090669;
    public static int siq_input_phone_timetextview = 0x7f09066a;
    public static int siq_input_url_timetextview = 0x7f09066b;
    public static int siq_launcher_badge = 0x7f09066c;
    public static int siq_launcher_image = 0x7f09066d;
    public static int siq_launcher_layout = 0x7f09066e;
    public static int siq_launcher_parent_layout = 0x7f09066f;
    public static int siq_like_icon = 0x7f090670;
    public static int siq_like_icon_selected = 0x7f090671;
    public static int siq_like_layout = 0x7f090672;
    public static int siq_like_text = 0x7f090673;
    public static int siq_live_chat_toolbar = 0x7f090674;
    public static int siq_location_bottom_header = 0x7f090675;
    public static int siq_location_bottom_header_image = 0x7f090676;
    public static int siq_location_bottom_header_imagelayout = 0x7f090677;
    public static int siq_location_bottom_subtext = 0x7f090678;
    public static int siq_location_bottom_text = 0x7f090679;
    public static int siq_location_bottomsheet = 0x7f09067a;
    public static int siq_location_bottomsheet_separator = 0x7f09067b;
    public static int siq_location_image = 0x7f09067c;
    public static int siq_location_sug_header = 0x7f09067d;
    public static int siq_location_sug_header_text = 0x7f09067e;
    public static int siq_location_sug_image = 0x7f09067f;
    public static int siq_location_sug_image_layout = 0x7f090680;
    public static int siq_location_sug_place_address = 0x7f090681;
    public static int siq_location_sug_place_layout = 0x7f090682;
    public static int siq_location_sug_place_title = 0x7f090683;
    public static int siq_location_suggestions_list = 0x7f090684;

    public static int siq_log_button = 0x7f090685;

    public static int siq_map_container = 0x7f090686;
    public static int siq_map_radius_icon = 0x7f090687;
    public static int siq_map_radius_parent = 0x7f090688;
    public static int siq_map_radius_text = 0x7f090689;
    public static int siq_message_action_icon = 0x7f09068a;
    public static int siq_message_action_text = 0x7f09068b;
    public static int siq_message_actions_list = 0x7f09068c;
    public static int siq_message_alternative_text = 0x7f09068d;
    public static int siq_message_alternative_time_text_view = 0x7f09068e;
    public static int siq_message_edited = 0x7f09068f;
    public static int siq_message_rating_icon = 0x7f090690;
    public static int siq_message_rating_layout = 0x7f090691;
    public static int siq_message_status_failed = 0x7f090692;
    public static int siq_message_status_icon = 0x7f090693;
    public static int siq_message_text = 0x7f090694;
    public static int siq_message_time_text_view = 0x7f090695;
    public static int siq_messages_progress = 0x7f090696;
    public static int siq_msg_att_img = 0x7f090697;
    public static int siq_msg_att_img_blur = 0x7f090698;
    public static int siq_msg_att_img_middleview = 0x7f090699;
    public static int siq_msg_att_view = 0x7f09069a;
    public static int siq_msg_audio_view = 0x7f09069b;
    public static int siq_msg_feedback_layout_parent = 0x7f09069c;
    public static int siq_msg_img_view = 0x7f09069d;
    public static int siq_msg_input = 0x7f09069e;
    public static int siq_msg_input_error = 0x7f09069f;
    public static int siq_msg_location = 0x7f0906a0;
    public static int siq_msg_log = 0x7f0906a1;
    public static int siq_msg_text_layout = 0x7f0906a2;
    public static int siq_msg_text_parent = 0x7f0906a3;
    public static int siq_name_input_error = 0x7f0906a4;
    public static int siq_name_input_parent = 0x7f0906a5;
    public static int siq_name_label = 0x7f0906a6;
    public static int siq_name_label_mandatory = 0x7f0906a7;
    public static int siq_name_text = 0x7f0906a8;
    public static int siq_name_text_parent = 0x7f0906a9;
    public static int siq_negative_button = 0x7f0906aa;
    public static int siq_noInternet_layout = 0x7f0906ab;
    public static int siq_noInternet_progressBar = 0x7f0906ac;
    public static int siq_offline_message = 0x7f0906ad;
    public static int siq_parent_layout = 0x7f0906ae;
    public static int siq_phone_input_error = 0x7f0906af;
    public static int siq_phone_input_parent = 0x7f0906b0;
    public static int siq_phone_label = 0x7f0906b1;
    public static int siq_phone_label_mandatory = 0x7f0906b2;
    public static int siq_phone_text = 0x7f0906b3;
    public static int siq_phone_text_parent = 0x7f0906b4;
    public static int siq_phrases_card_content_layout = 0x7f0906b5;
    public static int siq_phrases_flowlayout = 0x7f0906b6;
    public static int siq_positive_button = 0x7f0906b7;
    public static int siq_queue_layout = 0x7f0906b8;
    public static int siq_queue_parent = 0x7f0906b9;
    public static int siq_queue_position = 0x7f0906ba;
    public static int siq_queue_position_layout = 0x7f0906bb;
    public static int siq_queue_position_parent = 0x7f0906bc;
    public static int siq_queue_position_subtitle = 0x7f0906bd;
    public static int siq_queue_subtitle = 0x7f0906be;
    public static int siq_queue_title = 0x7f0906bf;
    public static int siq_range_slider = 0x7f0906c0;
    public static int siq_rating_happy = 0x7f0906c1;
    public static int siq_rating_happy_parent = 0x7f0906c2;
    public static int siq_rating_happy_text = 0x7f0906c3;
    public static int siq_rating_neutral = 0x7f0906c4;
    public static int siq_rating_neutral_parent = 0x7f0906c5;
    public static int siq_rating_neutral_text = 0x7f0906c6;
    public static int siq_rating_parent = 0x7f0906c7;
    public static int siq_rating_sad = 0x7f0906c8;
    public static int siq_rating_sad_parent = 0x7f0906c9;
    public static int siq_rating_sad_text = 0x7f0906ca;
    public static int siq_record_audio_anim_view = 0x7f0906cb;
    public static int siq_record_button = 0x7f0906cc;
    public static int siq_record_button_layout = 0x7f0906cd;
    public static int siq_record_cancel_swipe_icon = 0x7f0906ce;
    public static int siq_record_cancel_text = 0x7f0906cf;
    public static int siq_record_time_layout = 0x7f0906d0;
    public static int siq_recording_icon = 0x7f0906d1;
    public static int siq_recording_time = 0x7f0906d2;
    public static int siq_recycler_view = 0x7f0906d3;
    public static int siq_reopen_button_text = 0x7f0906d4;
    public static int siq_reopen_group = 0x7f0906d5;

    public static int siq_resend_imageview = 0x7f0906d6;
    public static int siq_resend_layout = 0x7f0906d7;
    public static int siq_resend_textview = 0x7f0906d8;
    public static int siq_resource_header_background_view = 0x7f0906d9;
    public static int siq_resource_header_expand_or_collapse = 0x7f0906da;
    public static int siq_resource_header_title = 0x7f0906db;
    public static int siq_resource_sharing_status_layout = 0x7f0906dc;
    public static int siq_resource_sharing_timetextview = 0x7f0906dd;
    public static int siq_resources_count_layout = 0x7f0906de;
    public static int siq_screenshot_cancel = 0x7f0906df;
    public static int siq_screenshot_cancel_icon = 0x7f0906e0;
    public static int siq_screenshot_parent = 0x7f0906e1;
    public static int siq_screenshot_take = 0x7f0906e2;
    public static int siq_screenshot_take_icon = 0x7f0906e3;
    public static int siq_selection_widget_timetextview = 0x7f0906e4;
    public static int siq_send_button = 0x7f0906e5;
    public static int siq_send_layout = 0x7f0906e6;
    public static int siq_sender_avatar = 0x7f0906e7;
    public static int siq_sender_name = 0x7f0906e8;
    public static int siq_siq_tabview = 0x7f0906e9;
    public static int siq_skip_parent = 0x7f0906ea;
    public static int siq_skip_text = 0x7f0906eb;
    public static int siq_skip_view = 0x7f0906ec;
    public static int siq_slidecancel_view = 0x7f0906ed;
    public static int siq_slider = 0x7f0906ee;
    public static int siq_slider_seekbar_end = 0x7f0906ef;
    public static int siq_slider_seekbar_start = 0x7f0906f0;
    public static int siq_slider_widget_timetextview = 0x7f0906f1;
    /**
     * siq_star_1 is 0x6f2 (2131298034). The next value, 0x6f3, is siq_star_10, followed by
     * siq_star_10_parent, and only then siq_star_1_parent at 0x6f5, because '0' (0x30) sorts below
     * '_' (0x5f).
     */
    public static int siq_star_1 = 0x7f0906f2;
    public static int siq_star_10 = 0x7f0906f3;
    public static int siq_star_10_parent = 0x7f0906f4;
    public static int siq_star_1_parent = 0x7f0906f5;
    /**
     * From siq_star_2 on, stars and their parents alternate, so star n is 0x6f6 + 2 × (n − 2) for
     * n from 2 to 9; star 9 gives 0x6f6 + 14 = 0x704. Stars 1 and 10 do not fit that formula.
     */
    public static int siq_star_2 = 0x7f0906f6;
    public static int siq_star_2_parent = 0x7f0906f7;
    public static int siq_star_3 = 0x7f0906f8;
    public static int siq_star_3_parent = 0x7f0906f9;
    public static int siq_star_4 = 0x7f0906fa;
    public static int siq_star_4_parent = 0x7f0906fb;
    public static int siq_star_5 = 0x7f0906fc;
    public static int siq_star_5_parent = 0x7f0906fd;
    public static int siq_star_6 = 0x7f0906fe;
    public static int siq_star_6_parent = 0x7f0906ff;
    public static int siq_star_7 = 0x7f090700;
    public static int siq_star_7_parent = 0x7f090701;
    public static int siq_star_8 = 0x7f090702;
    public static int siq_star_8_parent = 0x7f090703;
    /**
     * siq_star_9 is 0x704 (2131298052) and siq_star_9_parent is 0x705, the last of the star
     * values.
     */
    public static int siq_star_9 = 0x7f090704;
    public static int siq_star_9_parent = 0x7f090705;
    public static int siq_star_widget_status_layout = 0x7f090706;
    public static int siq_star_widget_timetextview = 0x7f090707;
    public static int siq_sub_categories_button = 0x7f090708;
    public static int siq_sub_title_text_view = 0x7f090709;
    public static int siq_submit = 0x7f09070a;
    public static int siq_submit_button = 0x7f09070b;
    public static int siq_submit_button_text = 0x7f09070c;

    public static int siq_suggestion_flowlayout = 0x7f09070d;
    public static int siq_suggestion_parent = 0x7f09070e;
    public static int siq_suggestion_text = 0x7f09070f;
    public static int siq_suggestion_view = 0x7f090710;
    public static int siq_suggestions_list = 0x7f090711;
    public static int siq_system_generated_indication_icon = 0x7f090712;
    public static int siq_tab_icon = 0x7f090713;
    public static int siq_tab_parent = 0x7f090714;
    public static int siq_tab_text = 0x7f090715;
    public static int siq_text_file_input = 0x7f090716;
    public static int siq_thanks_feedback = 0x7f090717;
    public static int siq_time_middle_layout_lineView = 0x7f090718;
    public static int siq_time_middle_layout_textview = 0x7f090719;

    public static int siq_timer_layout = 0x7f09071a;
    public static int siq_timerclocktext = 0x7f09071b;
    public static int siq_timeslot_button_view = 0x7f09071c;
    public static int siq_timeslot_calender_icon = 0x7f09071d;
    public static int siq_timeslot_list = 0x7f09071e;
    public static int siq_timeslot_parent = 0x7f09071f;
    public static int siq_timeslot_slot_layout = 0x7f090720;
    public static int siq_timeslot_text = 0x7f090721;
    public static int siq_timeslot_title = 0x7f090722;
    public static int siq_timeslot_tz_parent = 0x7f090723;
    public static int siq_timeslot_view = 0x7f090724;
    public static int siq_timezone_list = 0x7f090725;


    /**
     * siq_title_text_view (0x726) precedes siq_to_date (0x727) because 'i' is below 'o'.
     */
    public static int siq_title_text_view = 0x7f090726;

    public static int siq_to_date = 0x7f090727;
    public static int siq_to_date_title = 0x7f090728;

    public static int siq_to_time = 0x7f090729;
    public static int siq_to_time_title = 0x7f09072a;
    public static int siq_transfer_content = 0x7f09072b;
    public static int siq_transfer_operator_layout = 0x7f09072c;
    public static int siq_transfer_yes = 0x7f09072d;
    public static int siq_transfer_yes_parent = 0x7f09072e;
    public static int siq_transfer_yes_text = 0x7f09072f;
    /**
     * siq_typing_circle1 to siq_typing_circle3 are consecutive, 0x730 to 0x732, because single
     * digits sort in numeric order.
     */
    public static int siq_typing_circle1 = 0x7f090730;
    public static int siq_typing_circle2 = 0x7f090731;
    public static int siq_typing_circle3 = 0x7f090732;
    public static int siq_typing_text = 0x7f090733;
    public static int siq_tz = 0x7f090734;
    public static int siq_tz_offset = 0x7f090735;
    public static int siq_tz_title = 0x7f090736;
    public static int siq_viewpager = 0x7f090737;
    public static int siq_widget_like_timeView = 0x7f090738;
    public static int siq_widget_location_card_layout = 0x7f090739;




    public static int siq_widget_multipleProduct_flex_parent = 0x7f09073a;
    /**
     * skipped (0x73d) follows the last siq_ field, siq_widget_multipleProduct_flex_parent at
     * 0x73a, because 'k' sorts above 'i'.
     */
    public static int skipped = 0x7f09073d;
    public static int slide = 0x7f09073e;
    public static int snackbar_action = 0x7f090742;
    public static int snackbar_text = 0x7f090743;

    public static int south = 0x7f090748;

    public static int space_around = 0x7f09074e;


    public static int space_between = 0x7f09074f;


    public static int space_evenly = 0x7f090750;



    /**
     * spacer (0x751) follows space_evenly (0x750) because '_' is below 'r'.
     */
    public static int spacer = 0x7f090751;

    public static int special_effects_controller_view_tag = 0x7f090752;



    public static int spline = 0x7f090754;





    public static int split_action_bar = 0x7f090756;

    public static int spread = 0x7f090757;

    public static int spread_inside = 0x7f090758;






    public static int spring = 0x7f090759;



    public static int square = 0x7f09075a;



    public static int src_atop = 0x7f09075b;
    public static int src_in = 0x7f09075c;
    public static int src_over = 0x7f09075d;

    public static int standard = 0x7f09075f;

    public static int start = 0x7f090760;


    public static int startHorizontal = 0x7f090761;

    public static int startToEnd = 0x7f090762;


    /**
     * startVertical (0x763) comes after startToEnd (0x762) because 'V' (0x56) is above 'T' (0x54).
     */
    public static int startVertical = 0x7f090763;




    public static int staticLayout = 0x7f090767;


    public static int staticPostLayout = 0x7f090768;


    public static int stop = 0x7f09076a;


    public static int stretch = 0x7f09076b;



    public static int submenuarrow = 0x7f090775;


    public static int submit_area = 0x7f090777;


    public static int tabMode = 0x7f09077e;




    /**
     * The tag_ names are consecutive from 0x781 to 0x78d and ordered by the text after tag_, so
     * tag_accessibility_actions is the lowest and tag_window_insets_animation_callback the
     * highest.
     */
    public static int tag_accessibility_actions = 0x7f090781;

    public static int tag_accessibility_clickable_spans = 0x7f090782;

    public static int tag_accessibility_heading = 0x7f090783;

    public static int tag_accessibility_pane_title = 0x7f090784;

    public static int tag_on_apply_window_listener = 0x7f090785;

    public static int tag_on_receive_content_listener = 0x7f090786;

    public static int tag_on_receive_content_mime_types = 0x7f090787;

    public static int tag_screen_reader_focusable = 0x7f090788;

    public static int tag_state_description = 0x7f090789;

    public static int tag_transition_group = 0x7f09078a;



    public static int tag_unhandled_key_event_manager = 0x7f09078b;

    public static int tag_unhandled_key_listeners = 0x7f09078c;

    public static int tag_window_insets_animation_callback = 0x7f09078d;

    public static int terrain = 0x7f090794;
    public static int text = 0x7f090797;


    /**
     * text2 (0x798) is one above text (0x797), the prefix rule once more.
     */
    public static int text2 = 0x7f090798;

    public static int textSpacerNoButtons = 0x7f09079b;

    public static int textSpacerNoTitle = 0x7f09079c;

    /**
     * text_input_end_icon at 0x7bd is 0x21 (33) above textSpacerNoTitle at 0x79c; the capital 'S'
     * names sort before the underscore names.
     */
    public static int text_input_end_icon = 0x7f0907bd;

    public static int text_input_error_icon = 0x7f0907be;

    public static int text_input_start_icon = 0x7f0907c0;

    public static int text_load_more = 0x7f0907c2;

    public static int text_loading_messages = 0x7f0907c3;

    public static int text_operation = 0x7f0907ca;

    /**
     * text_view_replied_message at 0x7e7 is 0x1d (29) above text_operation at 0x7ca.
     */
    public static int text_view_replied_message = 0x7f0907e7;

    public static int text_view_replied_message_sender_name = 0x7f0907e8;

    /**
     * textinput_counter (0x7eb) follows every text_ name because after text, '_' is below 'i'.
     */
    public static int textinput_counter = 0x7f0907eb;
    public static int textinput_error = 0x7f0907ec;

    public static int textinput_helper_text = 0x7f0907ed;
    public static int textinput_placeholder = 0x7f0907ee;
    public static int textinput_prefix_text = 0x7f0907ef;
    public static int textinput_suffix_text = 0x7f0907f0;
    public static int time = 0x7f0907fc;
    public static int time_group = 0x7f0907fd;
    public static int time_view_spacer = 0x7f0907fe;
    public static int title = 0x7f0907ff;

    /**
     * titleDividerNoCustom is 0x800, decimal 2131298304, where the low half reaches 2048.
     */
    public static int titleDividerNoCustom = 0x7f090800;

    public static int title_template = 0x7f090806;

    public static int top = 0x7f09081a;

    public static int topPanel = 0x7f09081b;


    public static int top_spacer_view = 0x7f09081e;


    public static int top_spacer_view_card = 0x7f09081f;


    public static int touch_outside = 0x7f090821;


    public static int transition_current_scene = 0x7f090829;

    public static int transition_layout_save = 0x7f09082b;


    public static int transition_position = 0x7f09082d;
    public static int transition_scene_layoutid_cache = 0x7f09082e;

    public static int transition_transform = 0x7f09082f;


    public static int triangle = 0x7f090830;


    public static int typing_parent = 0x7f09084e;


    public static int unchecked = 0x7f09084f;

    public static int uniform = 0x7f090850;

    public static int unlabeled = 0x7f090852;
    public static int up = 0x7f090854;

    public static int vertical_bar = 0x7f090864;
    public static int vertical_bar_bottom_space = 0x7f090865;

    public static int vertical_only = 0x7f090867;
    public static int view_offset_helper = 0x7f09086b;
    public static int view_transition = 0x7f09086d;
    public static int view_tree_lifecycle_owner = 0x7f09086e;

    /**
     * The view_tree_ names take 0x86e to 0x871 in the order lifecycle, on_back, saved, view, since
     * 'l' is below 'o', which is below 's', which is below 'v'.
     */
    public static int view_tree_on_back_pressed_dispatcher_owner = 0x7f09086f;
    public static int view_tree_saved_state_registry_owner = 0x7f090870;
    public static int view_tree_view_model_store_owner = 0x7f090871;
    /**
     * visible (0x872) follows view_tree_view_model_store_owner because 's' is above 'e' at the
     * third character.
     */
    public static int visible = 0x7f090872;


    public static int visible_removing_fragment_view_tag = 0x7f090873;


    public static int west = 0x7f09087c;

    public static int wide = 0x7f090886;



    public static int with_icon = 0x7f09088a;


    /**
     * withinBounds (0x88b) follows with_icon (0x88a) because '_' (0x5f) is below 'i' (0x69).
     */
    public static int withinBounds = 0x7f09088b;
    public static int wrap = 0x7f09088c;

    /**
     * wrap_content, wrap_content_constrained and wrap_reverse run from 0x88d to 0x88f after wrap
     * (0x88c): the prefix comes first, then 'c' before 'r'.
     */
    public static int wrap_content = 0x7f09088d;
    public static int wrap_content_constrained = 0x7f09088e;
    public static int wrap_reverse = 0x7f09088f;


    public static int x_left = 0x7f090892;


    /**
     * x_right is the highest value, 0x893 or 2131298451, which is 0x892 (2194) above BOTTOM_END;
     * any int outside 0x7f090001 to 0x7f090893 cannot match a field of this class.
     */
    public static int x_right = 0x7f090893;

    //endregion
}
