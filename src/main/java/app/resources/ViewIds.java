/*
 * Holds integer IDs as public static final fields, one per name, read through the class name.
 * Every field but one is a compile-time constant. color_view is instead assigned in the static
 * block, so it gets its value when the class initializes. All state is static, so the public
 * constructor produces an object with nothing to use.
 */
package app.resources;

/**
 * Every ID here has the high 16 bits 0x7f09, unlike the 0x7f03 of the one ID in ValueIds, so an ID
 * from one class never equals an ID from the other.
 */
public final class ViewIds
{

    /**
     * Values rise strictly in declaration order, which follows the names' character order, so each
     * name has a distinct ID. The values have gaps (0x7f090032 is followed by 0x7f090039 below),
     * so no ID can be found by adding an offset to another.
     */
    public static final int accessibility_action_clickable_span = 0x7f090012;
    /**
     * The 32 custom-action IDs, with suffixes 0 to 31, are ordered by text, not by number: _10
     * follows _1, and _2 comes after _19. Adding n to accessibility_custom_action_0 does not give
     * action n: for n = 2, 0x7f090013 + 2 = 0x7f090015, which is accessibility_custom_action_10,
     * while _2 is 0x7f09001f.
     */
    public static final int accessibility_custom_action_0 = 0x7f090013;
    public static final int accessibility_custom_action_1 = 0x7f090014;
    public static final int accessibility_custom_action_10 = 0x7f090015;
    public static final int accessibility_custom_action_11 = 0x7f090016;
    public static final int accessibility_custom_action_12 = 0x7f090017;
    public static final int accessibility_custom_action_13 = 0x7f090018;
    public static final int accessibility_custom_action_14 = 0x7f090019;
    public static final int accessibility_custom_action_15 = 0x7f09001a;
    public static final int accessibility_custom_action_16 = 0x7f09001b;
    public static final int accessibility_custom_action_17 = 0x7f09001c;
    public static final int accessibility_custom_action_18 = 0x7f09001d;
    public static final int accessibility_custom_action_19 = 0x7f09001e;
    public static final int accessibility_custom_action_2 = 0x7f09001f;
    public static final int accessibility_custom_action_20 = 0x7f090020;
    public static final int accessibility_custom_action_21 = 0x7f090021;
    public static final int accessibility_custom_action_22 = 0x7f090022;
    public static final int accessibility_custom_action_23 = 0x7f090023;
    public static final int accessibility_custom_action_24 = 0x7f090024;
    public static final int accessibility_custom_action_25 = 0x7f090025;
    public static final int accessibility_custom_action_26 = 0x7f090026;
    public static final int accessibility_custom_action_27 = 0x7f090027;
    public static final int accessibility_custom_action_28 = 0x7f090028;
    public static final int accessibility_custom_action_29 = 0x7f090029;
    public static final int accessibility_custom_action_3 = 0x7f09002a;
    public static final int accessibility_custom_action_30 = 0x7f09002b;
    public static final int accessibility_custom_action_31 = 0x7f09002c;
    public static final int accessibility_custom_action_4 = 0x7f09002d;
    public static final int accessibility_custom_action_5 = 0x7f09002e;
    public static final int accessibility_custom_action_6 = 0x7f09002f;
    public static final int accessibility_custom_action_7 = 0x7f090030;
    public static final int accessibility_custom_action_8 = 0x7f090031;
    public static final int accessibility_custom_action_9 = 0x7f090032;
    /**
     * From action_bar through actions the values run without a gap, 0x7f090039 to 0x7f09004a, and
     * the next ID skips 0x7f09004b.
     */
    public static final int action_bar = 0x7f090039;
    public static final int action_bar_activity_content = 0x7f09003a;
    public static final int action_bar_container = 0x7f09003b;
    public static final int action_bar_root = 0x7f09003c;
    public static final int action_bar_spinner = 0x7f09003d;
    public static final int action_bar_subtitle = 0x7f09003e;
    public static final int action_bar_title = 0x7f09003f;
    public static final int action_container = 0x7f090040;
    public static final int action_context_bar = 0x7f090041;
    public static final int action_divider = 0x7f090042;
    public static final int action_image = 0x7f090043;
    public static final int action_menu_divider = 0x7f090044;
    public static final int action_menu_presenter = 0x7f090045;
    public static final int action_mode_bar = 0x7f090046;
    public static final int action_mode_bar_stub = 0x7f090047;
    public static final int action_mode_close_button = 0x7f090048;
    public static final int action_text = 0x7f090049;
    public static final int actions = 0x7f09004a;
    public static final int activity_chooser_view_content = 0x7f09004c;
    public static final int add = 0x7f090061;
    public static final int alertTitle = 0x7f090067;
    public static final int async = 0x7f090077;
    public static final int blocking = 0x7f090084;
    public static final int bottom = 0x7f090089;
    public static final int buttonPanel = 0x7f0900a4;
    public static final int checkbox = 0x7f0900d0;
    public static final int checked = 0x7f0900d1;
    public static final int chronometer = 0x7f0900d7;
    public static final int circle = 0x7f0900d8;
    public static final int color_grid = 0x7f0900e4;
    /**
     * This blank final has no initializer here and is set in the static block below, so it is not
     * a constant expression. It cannot serve as a switch case label, and compilers do not fold its
     * value into callers. Its value 0x7f0900e5 still fits the rising run between color_grid and
     * content.
     */
    public static final int color_view;
    public static final int content = 0x7f0900fb;
    public static final int contentPanel = 0x7f0900fc;
    public static final int custom = 0x7f09010f;
    public static final int customPanel = 0x7f090112;
    public static final int decor_content_parent = 0x7f09011f;
    public static final int default_activity_button = 0x7f090120;
    public static final int dialog_button = 0x7f09012b;
    public static final int edit_query = 0x7f090142;
    public static final int end = 0x7f090144;
    public static final int expand_activities_button = 0x7f09014b;
    public static final int expanded_menu = 0x7f09014c;
    public static final int forever = 0x7f090160;
    public static final int group_divider = 0x7f090170;
    public static final int home = 0x7f090179;
    public static final int icon = 0x7f09017e;
    public static final int icon_frame = 0x7f09017f;
    public static final int icon_group = 0x7f090180;
    public static final int image = 0x7f090185;
    public static final int info = 0x7f09018a;
    public static final int italic = 0x7f09018f;
    public static final int item_touch_helper_previous_elevation = 0x7f090194;
    public static final int large = 0x7f090198;
    public static final int left = 0x7f09019a;
    public static final int line1 = 0x7f09019f;
    public static final int line3 = 0x7f0901a0;
    public static final int listMode = 0x7f0901a2;
    public static final int list_item = 0x7f0901a3;
    public static final int message = 0x7f0901d5;
    public static final int multiply = 0x7f0901fb;
    public static final int none = 0x7f09020b;
    public static final int normal = 0x7f09020c;
    public static final int notification_background = 0x7f09020e;
    public static final int notification_main_column = 0x7f09020f;
    public static final int notification_main_column_container = 0x7f090210;
    public static final int off = 0x7f090211;
    public static final int on = 0x7f090212;
    public static final int parentPanel = 0x7f09021d;
    public static final int progress_circular = 0x7f09023b;
    public static final int progress_horizontal = 0x7f09023c;
    public static final int radio = 0x7f09023d;
    public static final int recycler_view = 0x7f090249;
    public static final int right = 0x7f09024f;
    public static final int right_icon = 0x7f090252;
    public static final int right_side = 0x7f090253;
    public static final int screen = 0x7f09025b;
    public static final int scrollIndicatorDown = 0x7f09025d;
    public static final int scrollIndicatorUp = 0x7f09025e;
    public static final int scrollView = 0x7f09025f;
    public static final int search_badge = 0x7f090261;
    public static final int search_bar = 0x7f090262;
    public static final int search_button = 0x7f090263;
    public static final int search_close_btn = 0x7f090264;
    public static final int search_edit_frame = 0x7f090265;
    public static final int search_go_btn = 0x7f090266;
    public static final int search_mag_icon = 0x7f090267;
    public static final int search_plate = 0x7f090268;
    public static final int search_src_text = 0x7f090269;
    /**
     * The search_ IDs run unbroken from 0x7f090261 to 0x7f09026a, and seekbar then skips
     * 0x7f09026b.
     */
    public static final int search_voice_btn = 0x7f09026a;
    public static final int seekbar = 0x7f09026c;
    public static final int seekbar_value = 0x7f09026d;
    public static final int select_dialog_listview = 0x7f09026e;
    public static final int shortcut = 0x7f090275;
    public static final int spacer = 0x7f090288;
    public static final int spinner = 0x7f09028a;
    public static final int split_action_bar = 0x7f09028c;
    public static final int square = 0x7f090290;
    public static final int src_atop = 0x7f090291;
    public static final int src_in = 0x7f090292;
    public static final int src_over = 0x7f090293;
    public static final int start = 0x7f090295;
    public static final int submenuarrow = 0x7f0902aa;
    public static final int submit_area = 0x7f0902ab;
    public static final int switchWidget = 0x7f0902b4;
    public static final int tabMode = 0x7f0902b5;
    /**
     * The tag_ IDs from here down lie between 0x7f0902bb and 0x7f0902c6 but are not contiguous:
     * 0x7f0902bf to 0x7f0902c1 and 0x7f0902c3 are skipped.
     */
    public static final int tag_accessibility_actions = 0x7f0902bb;
    public static final int tag_accessibility_clickable_spans = 0x7f0902bc;
    public static final int tag_accessibility_heading = 0x7f0902bd;
    public static final int tag_accessibility_pane_title = 0x7f0902be;
    public static final int tag_screen_reader_focusable = 0x7f0902c2;
    public static final int tag_transition_group = 0x7f0902c4;
    public static final int tag_unhandled_key_event_manager = 0x7f0902c5;
    public static final int tag_unhandled_key_listeners = 0x7f0902c6;
    public static final int text = 0x7f0902cc;
    public static final int text2 = 0x7f0902cd;
    public static final int textSpacerNoButtons = 0x7f0902cf;
    public static final int textSpacerNoTitle = 0x7f0902d0;
    public static final int time = 0x7f0902dd;
    public static final int title = 0x7f0902e1;
    public static final int titleDividerNoCustom = 0x7f0902e2;
    public static final int title_template = 0x7f0902e4;
    public static final int top = 0x7f0902e8;
    public static final int topPanel = 0x7f0902e9;
    public static final int unchecked = 0x7f090300;
    public static final int uniform = 0x7f090301;
    public static final int up = 0x7f090304;
    /**
     * This is the largest ID in the class, 0x7f090321, as the last name in character order.
     */
    public static final int wrap_content = 0x7f090321;

    /**
     * Assigns color_view during class initialization. The JVM finishes this before another class
     * can read the field, except under circular initialization.
     */
    static
    {
        // Written once; because the field is final, a second assignment would fail to compile.
        color_view = 0x7f0900e5;
    }

    /**
     * An instance made here carries no state, since every member is static.
     */
    public ViewIds()
    {
    }
}
