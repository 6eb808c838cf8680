/*
 * Holds integer identifiers as compile-time constants, grouped by kind into five nested classes:
 * drawables, view ids, layouts, raw files and strings. No method or mutable state is present;
 * callers read a field by its qualified name and pass the number on to whatever lookup consumes
 * it. Every value inside a nested class shares the same upper sixteen bits, and that prefix
 * differs from class to class, so a number from one class never equals a number from another.
 * Several simple names recur in more than one class with different values, so the enclosing class
 * name is what selects the right number.
 */
package biz.pridevel.paddysystem;

/**
 * Every field below is a static final int with a literal initializer, which makes it a constant
 * variable under the Java language rules. Compilers copy the number into each class that reads it,
 * and the field may serve as a switch case label. So changing a value here has no effect on
 * already compiled callers until they are rebuilt, and two case labels in one switch cannot share
 * a value.
 */
public final class Resources2 {

	/**
	 * Drawable identifiers, all with the 0x7f02 prefix. Declarations here run in strictly
	 * ascending value order from 0x7f020000 to 0x7f0200b8, but the sequence skips stretches, so no
	 * field can be found by adding its position to the first value. For instance bubble_mask is
	 * the ninth field, yet its value is 0x7f02000c rather than 0x7f020000 plus 8.
	 */
	public static final class Drawable2 {
		public static final int action_item_btn = 0x7f020000;
		public static final int action_item_selected = 0x7f020001;
		public static final int alert_dialog_icon = 0x7f020002;
		public static final int arrow_down = 0x7f020003;
		public static final int arrow_up = 0x7f020004;
		public static final int back_category = 0x7f020005;
		public static final int big_button = 0x7f020006;
		public static final int bluetooth_icon = 0x7f020007;
		/**
		 * After bluetooth_icon at 0x7f020007 the next value is 0x7f02000c, so 0x7f020008 through
		 * 0x7f02000b do not occur in this class. Likewise 0x7f02000e and 0x7f02000f do not appear
		 * between bubble_shadow and cash_radio_button.
		 */
		public static final int bubble_mask = 0x7f02000c;
		public static final int bubble_shadow = 0x7f02000d;
		public static final int cash_radio_button = 0x7f020010;
		/**
		 * These 26 entries fill 0x7f020011 through 0x7f02002a with no skipped value, covering the
		 * common_signin_btn_icon and common_signin_btn_text variants in each listed state and
		 * light or dark form. Their order in the source therefore equals their numeric order.
		 */
		public static final int common_full_open_on_phone = 0x7f020011;
		public static final int common_ic_googleplayservices = 0x7f020012;
		public static final int common_signin_btn_icon_dark = 0x7f020013;
		public static final int common_signin_btn_icon_disabled_dark = 0x7f020014;
		public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020015;
		public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020016;
		public static final int common_signin_btn_icon_disabled_light = 0x7f020017;
		public static final int common_signin_btn_icon_focus_dark = 0x7f020018;
		public static final int common_signin_btn_icon_focus_light = 0x7f020019;
		public static final int common_signin_btn_icon_light = 0x7f02001a;
		public static final int common_signin_btn_icon_normal_dark = 0x7f02001b;
		public static final int common_signin_btn_icon_normal_light = 0x7f02001c;
		public static final int common_signin_btn_icon_pressed_dark = 0x7f02001d;
		public static final int common_signin_btn_icon_pressed_light = 0x7f02001e;
		public static final int common_signin_btn_text_dark = 0x7f02001f;
		public static final int common_signin_btn_text_disabled_dark = 0x7f020020;
		public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020021;
		public static final int common_signin_btn_text_disabled_focus_light = 0x7f020022;
		public static final int common_signin_btn_text_disabled_light = 0x7f020023;
		public static final int common_signin_btn_text_focus_dark = 0x7f020024;
		public static final int common_signin_btn_text_focus_light = 0x7f020025;
		public static final int common_signin_btn_text_light = 0x7f020026;
		public static final int common_signin_btn_text_normal_dark = 0x7f020027;
		public static final int common_signin_btn_text_normal_light = 0x7f020028;
		public static final int common_signin_btn_text_pressed_dark = 0x7f020029;
		public static final int common_signin_btn_text_pressed_light = 0x7f02002a;
		public static final int credit_image = 0x7f02002b;
		public static final int custom_keyboard = 0x7f02002c;
		public static final int custom_keyboard_button = 0x7f02002d;
		public static final int custom_keyboard_special = 0x7f02002e;
		public static final int custom_keyboard_special_button = 0x7f02002f;

		/**
		 * The value jumps from 0x7f02002f on the line above to 0x7f020038 here. del_key also
		 * shares its simple name with Id.del_key (0x7f0a022d), and the two are unrelated numbers,
		 * so statically importing both classes on demand would make an unqualified del_key
		 * ambiguous and fail to compile.
		 */
		public static final int del_key = 0x7f020038;

		/**
		 * error at 0x7f02003d follows del_key after another skip of four values (0x7f020039
		 * through 0x7f02003c). From here through the ic_call line the values then run without
		 * interruption up to 0x7f020049.
		 */
		public static final int error = 0x7f02003d;
		public static final int fragment_dialog = 0x7f02003e;
		public static final int generic_button = 0x7f02003f;
		/**
		 * Each plain and disabled pair here takes two adjacent values with the plain form first,
		 * as in generic_button 0x7f02003f and generic_button_disable 0x7f020040. The same holds
		 * for green_star_promo, history_item_image, next_item_button and previous_item_button with
		 * their disabled forms.
		 */
		public static final int generic_button_disable = 0x7f020040;
		public static final int generic_cancel_button = 0x7f020041;
		public static final int generic_payall_button = 0x7f020042;
		public static final int green_star_promo = 0x7f020043;
		public static final int green_star_promo_disable = 0x7f020044;
		public static final int green_state_image = 0x7f020045;
		public static final int green_sync = 0x7f020046;
		public static final int history_item_image = 0x7f020047;
		public static final int history_item_image_disable = 0x7f020048;

		/**
		 * The ic_ block starts at 0x7f020049 but is not gap-free: ic_delete is 0x7f02004d and
		 * ic_email 0x7f02004f, then ic_info 0x7f020050 and ic_menu_add 0x7f020052, so 0x7f02004e
		 * and 0x7f020051 are not in this class.
		 */
		public static final int ic_call = 0x7f020049;
		public static final int ic_camera = 0x7f02004a;
		public static final int ic_cancel = 0x7f02004b;
		public static final int ic_clear = 0x7f02004c;
		public static final int ic_delete = 0x7f02004d;
		public static final int ic_email = 0x7f02004f;
		public static final int ic_info = 0x7f020050;
		public static final int ic_menu_add = 0x7f020052;
		public static final int ic_menu_cancel = 0x7f020053;
		/**
		 * The explore and filter icons come in plain and _on pairs, with the _on form one above
		 * its plain form in both pairs: ic_menu_explore 0x7f020054 and ic_menu_explore_on
		 * 0x7f020055, ic_menu_filter 0x7f020056 and ic_menu_filter_on 0x7f020057.
		 */
		public static final int ic_menu_explore = 0x7f020054;
		public static final int ic_menu_explore_on = 0x7f020055;
		public static final int ic_menu_filter = 0x7f020056;
		public static final int ic_menu_filter_on = 0x7f020057;
		public static final int ic_menu_info = 0x7f020058;
		public static final int ic_menu_logout = 0x7f020059;
		public static final int ic_menu_module = 0x7f02005a;
		public static final int ic_menu_save = 0x7f02005b;
		public static final int ic_menu_settings = 0x7f02005c;

		public static final int ic_navigation = 0x7f02005d;
		public static final int ic_note = 0x7f02005e;
		public static final int ic_note_insert = 0x7f02005f;
		public static final int ic_open_in_browser = 0x7f020060;
		public static final int ic_overflow = 0x7f020061;
		/**
		 * The six ic_place_ entries occupy 0x7f020062 through 0x7f020067 consecutively, in the
		 * order declared, so ic_place_explore is the lowest of them and ic_place_red the highest.
		 */
		public static final int ic_place_explore = 0x7f020062;
		public static final int ic_place_green = 0x7f020063;
		public static final int ic_place_grey = 0x7f020064;
		public static final int ic_place_lightblue = 0x7f020065;
		public static final int ic_place_orange = 0x7f020066;
		public static final int ic_place_red = 0x7f020067;

		public static final int ic_plusone_medium_off_client = 0x7f020068;
		public static final int ic_plusone_small_off_client = 0x7f020069;
		public static final int ic_plusone_standard_off_client = 0x7f02006a;
		public static final int ic_plusone_tall_off_client = 0x7f02006b;
		public static final int ic_print = 0x7f02006c;
		public static final int ic_save = 0x7f02006d;

		/**
		 * icon (0x7f02006e) has a namesake in Id.icon (0x7f0a001d). They belong to different
		 * ranges, so passing one where the other kind is expected hands over a number from the
		 * wrong class.
		 */
		public static final int icon = 0x7f02006e;

		public static final int image_not_found = 0x7f02006f;

		public static final int item_add = 0x7f020070;
		public static final int item_edit_text = 0x7f020071;

		public static final int item_edit_text_normal = 0x7f020072;
		public static final int item_edit_text_selected = 0x7f020073;
		public static final int item_image_background = 0x7f020074;
		public static final int item_promo_cont_icon = 0x7f020075;
		public static final int item_promo_info_icon = 0x7f020076;
		public static final int item_remove = 0x7f020077;
		public static final int item_rifat = 0x7f020078;
		public static final int item_text_view = 0x7f020079;
		public static final int item_text_view_classic = 0x7f02007a;

		/**
		 * The three light_ drawables take 0x7f02007b, 0x7f02007c and 0x7f02007d in the order
		 * green, red, yellow. The little_ buttons that follow take 0x7f02007e through 0x7f020081
		 * with the disabled one first.
		 */
		public static final int light_green = 0x7f02007b;
		public static final int light_red = 0x7f02007c;
		public static final int light_yellow = 0x7f02007d;

		public static final int little_button_disable = 0x7f02007e;

		public static final int little_green_button = 0x7f02007f;
		public static final int little_red_button = 0x7f020080;
		public static final int little_yellow_button = 0x7f020081;
		public static final int login_button = 0x7f020082;
		/**
		 * next_cash_button at 0x7f02008d follows login_button at 0x7f020082, so 0x7f020083 through
		 * 0x7f02008c are absent here. Each cash button is paired with its _hover form one value
		 * higher, for example previous_cash_button 0x7f020097 and previous_cash_button_hover
		 * 0x7f020098.
		 */
		public static final int next_cash_button = 0x7f02008d;
		public static final int next_cash_button_hover = 0x7f02008e;
		public static final int next_item_button = 0x7f02008f;
		public static final int next_item_disabled_button = 0x7f020090;
		public static final int orange_state_image = 0x7f020091;
		/**
		 * popup (0x7f020094) shares its name with Layout.popup (0x7f030042). It also follows
		 * orange_state_image at 0x7f020091, leaving 0x7f020092 and 0x7f020093 out of this class.
		 */
		public static final int popup = 0x7f020094;
		public static final int powered_by_google_dark = 0x7f020095;
		public static final int powered_by_google_light = 0x7f020096;
		public static final int previous_cash_button = 0x7f020097;
		public static final int previous_cash_button_hover = 0x7f020098;
		public static final int previous_item_button = 0x7f020099;
		public static final int previous_item_disabled_button = 0x7f02009a;
		public static final int priority_image = 0x7f02009b;
		public static final int priority_item_image = 0x7f02009c;
		public static final int profile_image = 0x7f02009d;
		public static final int radio_off_image = 0x7f02009e;
		public static final int radio_on_image = 0x7f02009f;
		/**
		 * red_star_promo_disabe (0x7f0200a1) and red_star_promo_disable (0x7f0200a2) are two
		 * separate constants, not aliases, while the green and yellow stars have only a _disable
		 * form. A caller must name exactly the field it wants, since the two yield different
		 * numbers.
		 */
		public static final int red_star_promo = 0x7f0200a0;
		public static final int red_star_promo_disabe = 0x7f0200a1;
		public static final int red_star_promo_disable = 0x7f0200a2;
		public static final int red_state_image = 0x7f0200a3;
		public static final int red_sync = 0x7f0200a4;
		public static final int refresh_button = 0x7f0200a5;

		/**
		 * refresh_button is 0x7f0200a5 and search_view_edit_text is 0x7f0200aa, so 0x7f0200a6
		 * through 0x7f0200a9 do not appear in this class.
		 */
		public static final int search_view_edit_text = 0x7f0200aa;

		/**
		 * The two-digit state images and the contact state images interleave by value because the
		 * declarations stay in ascending order. For example state0_contact_image (0x7f0200ad) lies
		 * between state01_image (0x7f0200ac) and state10_image (0x7f0200ae), so an index into
		 * either series cannot be turned into a value by simple addition.
		 */
		public static final int state00_image = 0x7f0200ab;
		public static final int state01_image = 0x7f0200ac;
		public static final int state0_contact_image = 0x7f0200ad;
		public static final int state10_image = 0x7f0200ae;
		public static final int state11_image = 0x7f0200af;
		public static final int state1_contact_image = 0x7f0200b0;
		public static final int state2_contact_image = 0x7f0200b1;
		public static final int state3_contact_image = 0x7f0200b2;
		/**
		 * sync (0x7f0200b3) has the same simple name as StringResources.sync (0x7f07002d). The
		 * qualifier decides which of the two numbers a caller gets.
		 */
		public static final int sync = 0x7f0200b3;
		public static final int tab_view = 0x7f0200b4;
		public static final int tab_view_normal = 0x7f0200b5;
		public static final int tab_view_selected = 0x7f0200b6;

		/**
		 * yellow_star_promo_disable at 0x7f0200b8 is the highest drawable value. A new field given
		 * a larger number and placed at the end keeps the ascending order of this class intact.
		 */
		public static final int yellow_star_promo = 0x7f0200b7;
		public static final int yellow_star_promo_disable = 0x7f0200b8;
	}

	/**
	 * View identifiers, all with the 0x7f0a prefix. Unlike Drawable2, the declarations are not in
	 * numeric order: arrow_down at 0x7f0a023b is listed before arrow_up at 0x7f0a023a, and text at
	 * 0x7f0a0000 sits in the middle. Source order therefore says nothing about value; the lowest
	 * value is text and the highest is arrow_down.
	 */
	public static final class Id {
		public static final int adjust_height = 0x7f0a0005;
		public static final int adjust_width = 0x7f0a0006;
		/**
		 * These two share their names with Drawable2.arrow_down and Drawable2.arrow_up, but the
		 * ordering is reversed. In Drawable2 arrow_down is the lower of the pair (0x7f020003),
		 * while here it is the higher (0x7f0a023b).
		 */
		public static final int arrow_down = 0x7f0a023b;
		public static final int arrow_up = 0x7f0a023a;

		/**
		 * book_now, buy_now and buy_with_google are 0x7f0a0015 through 0x7f0a0017, and
		 * donate_with_google (0x7f0a0018) continues that run despite being declared after classic.
		 * buyButton at 0x7f0a0011 is lower than all four.
		 */
		public static final int book_now = 0x7f0a0015;
		public static final int buyButton = 0x7f0a0011;
		public static final int buy_now = 0x7f0a0016;
		public static final int buy_with_google = 0x7f0a0017;
		public static final int classic = 0x7f0a0019;

		public static final int donate_with_google = 0x7f0a0018;
		/**
		 * grayscale at 0x7f0a001a directly follows classic at 0x7f0a0019, and monochrome
		 * (0x7f0a001b), declared further down, comes next in value.
		 */
		public static final int grayscale = 0x7f0a001a;

		/**
		 * text and the four fields after it take 0x7f0a0000 through 0x7f0a0004 consecutively, the
		 * lowest values in this class. The adjust_ pair at 0x7f0a0005 and 0x7f0a0006, declared at
		 * the top, continues that run.
		 */
		public static final int text = 0x7f0a0000;
		public static final int errorMsg = 0x7f0a0001;
		public static final int status_progress = 0x7f0a0002;
		public static final int status_icon = 0x7f0a0003;
		public static final int status_text = 0x7f0a0004;
		/**
		 * The numeric keypad ids are not laid out in digit order. one_key through five_key are
		 * 0x7f0a0228 to 0x7f0a022c, but 0x7f0a022d belongs to del_key, so six_key is 0x7f0a022e
		 * rather than one_key plus 5. zero_key and dot_key follow nine_key at 0x7f0a0232 and
		 * 0x7f0a0233, so each key has to be matched against its own field, not derived as an
		 * offset from one_key.
		 */
		public static final int five_key = 0x7f0a022c;
		public static final int four_key = 0x7f0a022b;
		public static final int dot_key = 0x7f0a0233;
		public static final int eight_key = 0x7f0a0230;
		public static final int nine_key = 0x7f0a0231;
		public static final int seven_key = 0x7f0a022f;
		public static final int six_key = 0x7f0a022e;
		public static final int three_key = 0x7f0a022a;
		public static final int two_key = 0x7f0a0229;
		public static final int one_key = 0x7f0a0228;
		public static final int zero_key = 0x7f0a0232;
		/**
		 * del_key sits between five_key and six_key by value even though it is declared after
		 * zero_key. It is unrelated to Drawable2.del_key, which has a different number.
		 */
		public static final int del_key = 0x7f0a022d;
		/**
		 * licenseKey at 0x7f0a0234 directly follows dot_key. After it the class resumes only at
		 * scroller 0x7f0a0238, then tracks, arrow_up and arrow_down, so 0x7f0a0235 through
		 * 0x7f0a0237 are not used by any field here.
		 */
		public static final int licenseKey = 0x7f0a0234;
		public static final int scroller = 0x7f0a0238;
		public static final int tracks = 0x7f0a0239;

		/**
		 * The five printer ids are contiguous, 0x7f0a01d6 through 0x7f0a01da, but they are
		 * declared in descending order. header_printers_layout, at the bottom of the group, has
		 * the lowest value.
		 */
		public static final int printers_listview = 0x7f0a01da;
		public static final int printers_search_progressbar = 0x7f0a01d9;
		public static final int refresh_printers_button = 0x7f0a01d8;
		public static final int find_printers_label = 0x7f0a01d7;
		public static final int header_printers_layout = 0x7f0a01d6;
		/**
		 * item_image_viewpager and item_image_warn_label are adjacent at 0x7f0a01ad and
		 * 0x7f0a01ae. item_full_screen_image at 0x7f0a0227 lies far away, just below one_key.
		 */
		public static final int item_image_viewpager = 0x7f0a01ad;
		public static final int item_image_warn_label = 0x7f0a01ae;
		public static final int item_full_screen_image = 0x7f0a0227;

		/**
		 * Ten note-dialog ids occupy 0x7f0a01b3 through 0x7f0a01bc in declaration order. In the
		 * first group save precedes cancel (0x7f0a01b3, 0x7f0a01b4), while in the second cancel
		 * precedes save (0x7f0a01bb, 0x7f0a01bc), so the button ids of the two groups are not
		 * parallel offsets of each other.
		 */
		public static final int item_note_save1_button = 0x7f0a01b3;
		public static final int item_note_cancel1_button = 0x7f0a01b4;
		public static final int title1_item_note_label = 0x7f0a01b5;
		public static final int note1_item_note_clear_button = 0x7f0a01b6;
		public static final int note1_item_note_edit = 0x7f0a01b7;
		/**
		 * The title, clear and edit ids of the second note are exactly three above those of the
		 * first. For example title1_item_note_label 0x7f0a01b5 plus 3 gives title2_item_note_label
		 * 0x7f0a01b8, and note1_item_note_edit 0x7f0a01b7 plus 3 gives note2_item_note_edit
		 * 0x7f0a01ba.
		 */
		public static final int title2_item_note_label = 0x7f0a01b8;
		public static final int note2_item_note_clear_button = 0x7f0a01b9;
		public static final int note2_item_note_edit = 0x7f0a01ba;
		public static final int item_note_cancel2_button = 0x7f0a01bb;
		public static final int item_note_save2_button = 0x7f0a01bc;

		/**
		 * none, hybrid, normal, satellite and terrain are consecutive at 0x7f0a0007 through
		 * 0x7f0a000b. The holo_ pair continues at 0x7f0a000c and 0x7f0a000d, and production,
		 * sandbox and strict_sandbox at 0x7f0a000e through 0x7f0a0010.
		 */
		public static final int none = 0x7f0a0007;
		public static final int hybrid = 0x7f0a0008;
		public static final int normal = 0x7f0a0009;
		public static final int satellite = 0x7f0a000a;
		public static final int terrain = 0x7f0a000b;
		public static final int holo_dark = 0x7f0a000c;
		public static final int holo_light = 0x7f0a000d;
		public static final int production = 0x7f0a000e;
		public static final int sandbox = 0x7f0a000f;
		public static final int strict_sandbox = 0x7f0a0010;
		/**
		 * selectionDetails at 0x7f0a0012 falls between buyButton (0x7f0a0011) and match_parent
		 * (0x7f0a0013). Those three are declared in different parts of the class.
		 */
		public static final int selectionDetails = 0x7f0a0012;
		/**
		 * match_parent and wrap_content here are ordinary entries of this id range, 0x7f0a0013 and
		 * 0x7f0a0014, held like every other field in the class.
		 */
		public static final int match_parent = 0x7f0a0013;
		public static final int wrap_content = 0x7f0a0014;
		public static final int monochrome = 0x7f0a001b;
		/**
		 * slide, icon and title take 0x7f0a001c, 0x7f0a001d and 0x7f0a001e, right after
		 * monochrome. That closes the low run that starts at text.
		 */
		public static final int slide = 0x7f0a001c;
		public static final int icon = 0x7f0a001d;
		public static final int title = 0x7f0a001e;
	}

	/**
	 * Layout identifiers with the 0x7f03 prefix, twelve entries in ascending order from 0x7f030000
	 * to 0x7f030056 with wide skips. For example fragment_item_image jumps to 0x7f030026 from
	 * download_progress at 0x7f03001b.
	 */
	public static final class Layout {
		public static final int action_item = 0x7f030000;
		/**
		 * download_progress (0x7f03001b) shares its name with StringResources.download_progress
		 * (0x7f070030). A layout lookup given the string constant would receive a number from the
		 * string range.
		 */
		public static final int download_progress = 0x7f03001b;
		public static final int fragment_item_image = 0x7f030026;
		public static final int fragment_item_note_dialog = 0x7f030028;
		public static final int fragment_printer_connection_dialog = 0x7f03002e;
		public static final int item_image = 0x7f03003c;
		public static final int keyboard_custom = 0x7f03003d;
		public static final int license = 0x7f03003e;
		public static final int main = 0x7f03003f;
		/**
		 * notificationgraveerrordisplay (0x7f030041) follows main at 0x7f03003f, leaving
		 * 0x7f030040 out. popup comes next at 0x7f030042.
		 */
		public static final int notificationgraveerrordisplay = 0x7f030041;
		public static final int popup = 0x7f030042;
		public static final int text_bubble = 0x7f030056;
	}

	/**
	 * Raw file identifiers with the 0x7f05 prefix. The 25 entries fill 0x7f050000 through
	 * 0x7f050018 without a skipped value, in the same order as declared.
	 */
	public static final class Raw {
		public static final int contact_save = 0x7f050000;
		/**
		 * The create_docum_ files alternate preset and print. Default preset is 0x7f050001 and
		 * default print 0x7f050002, then report preset 0x7f050003 and report print 0x7f050004.
		 */
		public static final int create_docum_default_preset_json = 0x7f050001;
		public static final int create_docum_default_print_json = 0x7f050002;
		public static final int create_docum_report_preset_json = 0x7f050003;
		public static final int create_docum_report_print_json = 0x7f050004;
		public static final int create_magatemp_print_json = 0x7f050005;
		public static final int create_privacy_doc = 0x7f050006;
		public static final int create_scadprint_json = 0x7f050007;
		public static final int customer_opendocum = 0x7f050008;
		public static final int customer_script = 0x7f050009;
		public static final int gtm_analytics = 0x7f05000a;
		public static final int paddy_db = 0x7f05000b;
		public static final int save_privacy_doc = 0x7f05000c;
		public static final int save_script = 0x7f05000d;
		public static final int splash_script = 0x7f05000e;
		public static final int start_script = 0x7f05000f;
		public static final int stop_script = 0x7f050010;
		public static final int sync_start_script = 0x7f050011;
		public static final int sync_stop_script = 0x7f050012;
		/**
		 * The six upgrade_db entries are consecutive, from 1to2 at 0x7f050013 through 6to7 at
		 * 0x7f050018, so the step from version n to n+1 equals upgrade_db_1to2 plus n minus 1. For
		 * n = 4 that is 0x7f050013 + 3 = 0x7f050016, which is upgrade_db_4to5; the relation lasts
		 * only while no raw entry is inserted among them.
		 */
		public static final int upgrade_db_1to2 = 0x7f050013;
		public static final int upgrade_db_2to3 = 0x7f050014;
		public static final int upgrade_db_3to4 = 0x7f050015;
		public static final int upgrade_db_4to5 = 0x7f050016;
		public static final int upgrade_db_5to6 = 0x7f050017;
		public static final int upgrade_db_6to7 = 0x7f050018;
	}

	/**
	 * String identifiers with the 0x7f07 prefix, spanning 0x7f070000 to 0x7f0701b4. Declarations
	 * are grouped by topic rather than by value, so neighbouring lines often hold swapped or
	 * distant numbers.
	 */
	public static final class StringResources {

		/**
		 * wallet_buy_button_place_holder (0x7f070025) directly follows the last common_ entry at
		 * 0x7f070024. app_name is 0x7f070027, while hello at 0x7f070026, which fills the step
		 * between them, is declared further down.
		 */
		public static final int wallet_buy_button_place_holder = 0x7f070025;
		public static final int app_name = 0x7f070027;
		public static final int error_title = 0x7f070028;
		/**
		 * err_title (0x7f070178) and error_title (0x7f070028) are different strings. warn_title at
		 * 0x7f070179 lies between err_title and wait_title by value, although it is declared after
		 * success_title (0x7f07017b).
		 */
		public static final int err_title = 0x7f070178;
		public static final int wait_title = 0x7f07017a;
		public static final int success_title = 0x7f07017b;
		public static final int warn_title = 0x7f070179;

		/**
		 * The print-connection labels cover 0x7f07014d through 0x7f070153 but are declared out of
		 * order. For example disconnection_print_label (0x7f070150) comes after
		 * warn_print_document_label (0x7f070153), and warn_connection without the print suffix is
		 * far away at 0x7f07017c.
		 */
		public static final int wait_label = 0x7f07017d;
		public static final int connected_print_label = 0x7f07014f;
		public static final int connection_print_label = 0x7f07014e;
		public static final int wait_print_label = 0x7f07014d;
		public static final int warn_connection_print_label = 0x7f070151;
		public static final int warn_disconnection_print_label = 0x7f070152;
		public static final int warn_print_document_label = 0x7f070153;
		public static final int disconnection_print_label = 0x7f070150;
		public static final int warn_connection = 0x7f07017c;

		/**
		 * This block of 31 entries runs from 0x7f070006 to 0x7f070024 with no skipped value and in
		 * declaration order, so each line is exactly one above the line before it.
		 */
		public static final int common_google_play_services_notification_ticker = 0x7f070006;
		public static final int common_google_play_services_notification_needs_installation_title = 0x7f070007;
		public static final int common_google_play_services_notification_needs_update_title = 0x7f070008;
		public static final int common_android_wear_notification_needs_update_text = 0x7f070009;
		public static final int common_google_play_services_needs_enabling_title = 0x7f07000a;
		public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f07000b;
		public static final int common_google_play_services_install_title = 0x7f07000c;
		public static final int common_google_play_services_install_text_phone = 0x7f07000d;
		public static final int common_google_play_services_install_text_tablet = 0x7f07000e;
		public static final int common_google_play_services_install_button = 0x7f07000f;
		public static final int common_google_play_services_enable_title = 0x7f070010;
		public static final int common_google_play_services_enable_text = 0x7f070011;
		public static final int common_google_play_services_enable_button = 0x7f070012;
		public static final int common_google_play_services_update_title = 0x7f070013;
		public static final int common_android_wear_update_title = 0x7f070014;
		public static final int common_google_play_services_update_text = 0x7f070015;
		public static final int common_android_wear_update_text = 0x7f070016;
		public static final int common_google_play_services_network_error_title = 0x7f070017;
		public static final int common_google_play_services_network_error_text = 0x7f070018;
		public static final int common_google_play_services_invalid_account_title = 0x7f070019;
		public static final int common_google_play_services_invalid_account_text = 0x7f07001a;
		public static final int common_google_play_services_unknown_issue = 0x7f07001b;
		public static final int common_google_play_services_unsupported_title = 0x7f07001c;
		public static final int common_google_play_services_unsupported_text = 0x7f07001d;
		public static final int common_google_play_services_update_button = 0x7f07001e;
		public static final int common_signin_button_text = 0x7f07001f;
		public static final int common_signin_button_text_long = 0x7f070020;
		public static final int common_open_on_phone = 0x7f070021;
		public static final int commono_google_play_services_api_unavailable_text = 0x7f070022;
		public static final int common_google_play_services_sign_in_failed_title = 0x7f070023;
		public static final int common_google_play_services_sign_in_failed_text = 0x7f070024;

		/**
		 * hello at 0x7f070026 sits in the low range beside app_name. The alert_dialog_ trio
		 * continues elsewhere at 0x7f07003f through 0x7f070041.
		 */
		public static final int hello = 0x7f070026;
		public static final int alert_dialog_showtodo = 0x7f07003f;
		public static final int alert_dialog_ok = 0x7f070040;
		public static final int alert_dialog_cancel = 0x7f070041;
		/**
		 * warn_database and warn_database_sd (0x7f07005e, 0x7f07005f) are declared before the msg_
		 * group even though they are higher than it. They are also directly below username_prompt
		 * at 0x7f070060.
		 */
		public static final int warn_database = 0x7f07005e;
		public static final int warn_database_sd = 0x7f07005f;
		/**
		 * The seven msg_ entries from msg_Verify to msg_NoWeb take 0x7f07004d through 0x7f070053
		 * consecutively. title_activity_login then continues at 0x7f070054.
		 */
		public static final int msg_Verify = 0x7f07004d;
		public static final int msg_Conn = 0x7f07004e;
		public static final int msg_SyncActive = 0x7f07004f;
		public static final int msg_AlertTitle = 0x7f070050;
		public static final int msg_AlertLicenseNoCorrect = 0x7f070051;
		public static final int msg_AlertLicenseKey = 0x7f070052;
		public static final int msg_NoWeb = 0x7f070053;
		public static final int title_activity_login = 0x7f070054;
		/**
		 * title_activity_warehouse_list (0x7f070056) is declared before title_activity_fuel_list
		 * (0x7f070055), the one swapped pair in the otherwise ascending title_activity_ run that
		 * ends at 0x7f07005d.
		 */
		public static final int title_activity_warehouse_list = 0x7f070056;
		public static final int title_activity_fuel_list = 0x7f070055;
		public static final int title_activity_geographic = 0x7f070057;
		public static final int title_activity_note_list = 0x7f070058;
		public static final int title_activity_new_note = 0x7f070059;
		public static final int title_activity_movements_list_main = 0x7f07005a;
		public static final int title_activity_create_document = 0x7f07005b;
		public static final int title_activity_print_document = 0x7f07005c;
		public static final int title_activity_help = 0x7f07005d;
		/**
		 * manage_warehouse_label through enter_button take 0x7f070069 through 0x7f070072 in
		 * declaration order. today_movement_label (0x7f070067), listed just after them, is lower
		 * than the whole run.
		 */
		public static final int manage_warehouse_label = 0x7f070069;
		public static final int start_label = 0x7f07006a;
		public static final int stop_label = 0x7f07006b;
		public static final int start_stop_label = 0x7f07006c;
		public static final int fuel_label = 0x7f07006d;
		public static final int movement_label = 0x7f07006e;
		public static final int new_client_label = 0x7f07006f;
		public static final int report_label = 0x7f070070;
		public static final int sync_button = 0x7f070071;
		public static final int enter_button = 0x7f070072;
		public static final int today_movement_label = 0x7f070067;

		/**
		 * The login-screen strings fill 0x7f070060 through 0x7f070068 in scattered order:
		 * username_prompt 0x60, password_prompt 0x61, login_button_label 0x63,
		 * request_access_label 0x64. The value 0x62 belongs to action_login, declared far below
		 * among the other action_ strings.
		 */
		public static final int today_question_label = 0x7f070068;
		public static final int greeting_label = 0x7f070066;
		public static final int request_access_label = 0x7f070064;
		public static final int password_prompt = 0x7f070061; 
		public static final int username_prompt = 0x7f070060;
		public static final int login_button_label = 0x7f070063;
		public static final int warn_empty_field = 0x7f070065;
		/**
		 * warn_logout is 0x7f070073, warn_sync 0x7f070074 and warn_prenotato_sync 0x7f070075, so
		 * the two sync warnings are listed in the reverse of their value order.
		 */
		public static final int warn_logout = 0x7f070073;
		public static final int warn_prenotato_sync = 0x7f070075;
		public static final int warn_sync = 0x7f070074;
		public static final int warn_sync_start_state = 0x7f070076;
		public static final int warn_start_click_label = 0x7f070077;
		public static final int warn_stop_click_label = 0x7f070078;
		public static final int warn_no_fuel_label = 0x7f070079;
		public static final int warn_no_backup_option_label = 0x7f07007a;
		public static final int warn_no_backup_label = 0x7f07007b;
		public static final int warn_backup_label = 0x7f07007c;
		public static final int success_backup_label = 0x7f07007d;
		/**
		 * insert_start_km_label is 0x7f07007e, but km_label (0x7f070080) is declared before
		 * vehicle_label (0x7f07007f), swapping the next two values.
		 */
		public static final int insert_start_km_label = 0x7f07007e;
		public static final int km_label = 0x7f070080;
		public static final int vehicle_label = 0x7f07007f;
		public static final int warn_start_vehicle_label = 0x7f070081;
		public static final int warn_start_stop_empty_label = 0x7f070082;
		public static final int warn_start_script_label = 0x7f070083;
		public static final int warn_start_script_print_label = 0x7f070084;
		public static final int insert_stop_km_label = 0x7f070085;
		public static final int warn_stop_km_label = 0x7f070086;

		public static final int warn_stop_script_label = 0x7f070087;
		public static final int warn_stop_script_print_label = 0x7f070088;
		/**
		 * The card strings span 0x7f070089 through 0x7f07008d: new_card_title_label is the lowest
		 * and payed_fuel_card_label the highest, with lt_label 0x7f07008c declared after it.
		 */
		public static final int info_fuel_card_label = 0x7f07008a;
		public static final int new_card_title_label = 0x7f070089;
		public static final int new_fuel_card_title_label = 0x7f07008b; 
		public static final int payed_fuel_card_label = 0x7f07008d;
		public static final int lt_label = 0x7f07008c;
		public static final int empty_card_warn_label = 0x7f07008e;
		public static final int empty_warehouse_label = 0x7f07008f;
		public static final int referenza_warehouse_label = 0x7f070090;
		/**
		 * error_images_list_update_label (0x7f07015e) belongs with the images_list group further
		 * down, directly after success_images_list_update_label at 0x7f07015d, despite being
		 * declared among the warehouse strings.
		 */
		public static final int error_images_list_update_label = 0x7f07015e;
		public static final int lotto_warehouse_label = 0x7f070091;
		public static final int presale_warehouse_label = 0x7f070092;
		public static final int print_warehouse_title_label = 0x7f070093;
		public static final int start_work_print_title_label = 0x7f070094;
		public static final int end_work_print_title_label = 0x7f070095;
		public static final int password_warehouse_warn_label = 0x7f070096;
		public static final int empty_password_warehouse_warn_label = 0x7f070097;
		public static final int wrong_password_warehouse_warn_label = 0x7f070098;
		/**
		 * quantity_modify_warehouse_title_label (0x7f07009a) is declared before
		 * end_check_warehouse_warn_label (0x7f070099), and the lot warnings 0x7f07009f through
		 * 0x7f0700a2 are similarly interleaved with their labels.
		 */
		public static final int quantity_modify_warehouse_title_label = 0x7f07009a;
		public static final int end_check_warehouse_warn_label = 0x7f070099;
		public static final int presale_modify_warehouse_title_label = 0x7f07009b;
		public static final int pzxct_modify_warehouse_label = 0x7f07009c;
		public static final int expire_lot_modify_warehouse_label = 0x7f07009d;
		public static final int expire_lot_modify_warehouse_warn_label = 0x7f0700a0;
		public static final int new_lot_modify_warehouse_label = 0x7f07009e;
		public static final int new_lot_modify_warehouse_warn_label = 0x7f07009f;
		public static final int overwrite_lot_modify_warehouse_warn_label = 0x7f0700a2;
		public static final int quantit_pzxct_modify_warehouse_warn_label = 0x7f0700a1;
		public static final int empty_documents_label = 0x7f0700a3;
		public static final int movement_date_label = 0x7f0700a4;
		public static final int doc_number_label = 0x7f0700a5;
		public static final int doc_type_label = 0x7f0700a6;
		public static final int doc_causale_label = 0x7f0700a7;
		public static final int doc_total_label = 0x7f0700a8;
		public static final int doc_status_label = 0x7f0700a9;
		/**
		 * all_movements_label (0x7f0700ab) and current_movements_label (0x7f0700aa) are swapped by
		 * value. no_document_history_warn_label at 0x7f0700ac, declared a few lines later, follows
		 * them directly.
		 */
		public static final int all_movements_label = 0x7f0700ab;
		
		public static final int current_movements_label = 0x7f0700aa;
		public static final int customers_list_warn_label = 0x7f0700ae;
		public static final int customers_list_label = 0x7f0700ad;
		public static final int suspended_label = 0x7f0700af;
		public static final int no_document_history_warn_label = 0x7f0700ac;
		public static final int summary_button = 0x7f0700b1;
		public static final int trusted_label = 0x7f0700b0;
		public static final int return_button = 0x7f0700b2;
		public static final int sales_button = 0x7f0700b3;
		public static final int cash_button = 0x7f0700b4;
		public static final int customer_notes_button = 0x7f0700b5;
		public static final int movements_list_button = 0x7f0700b6;
		public static final int customer_tour_button = 0x7f0700b7;
		public static final int customer_report_button = 0x7f0700b8;
		public static final int customer_modify_button = 0x7f0700b9;
		public static final int customer_data_check_warn_label = 0x7f0700ba;
		public static final int warn_credit_limit_label = 0x7f0700bb;
		public static final int warn_opened_documents_label = 0x7f0700bc;
		public static final int new_note_title_label = 0x7f0700be;
		public static final int new_note_causale_label = 0x7f0700bf;
		public static final int new_note_name_label = 0x7f0700c0;
		public static final int new_note_content_label = 0x7f0700c1;
		public static final int warn_delete_note_label = 0x7f0700bd;
		/**
		 * The cash_ labels from cash_status_label through pay_not_expired_check_label run
		 * consecutively from 0x7f0700c2 to 0x7f0700d8, each line one above the previous.
		 */
		public static final int cash_status_label = 0x7f0700c2;
		public static final int cash_type_label = 0x7f0700c3;
		public static final int cash_number_label = 0x7f0700c4;
		public static final int cash_expired_label = 0x7f0700c5;
		public static final int cash_total_label = 0x7f0700c6;
		public static final int cash_cont_label = 0x7f0700c7;
		public static final int cash_payed_label = 0x7f0700c8;
		public static final int cash_topay_total_label = 0x7f0700c9;
		public static final int cash_topay_expired_label = 0x7f0700ca;
		public static final int cash_limit_label = 0x7f0700cb;
		public static final int cash_accounting_label = 0x7f0700cc;
		public static final int cash_amount_label = 0x7f0700cd;
		public static final int cash_pay_label = 0x7f0700ce;
		/**
		 * The three cash_check labels here (0x7f0700cf to 0x7f0700d1) have summary counterparts
		 * cash_check1_summary_label through cash_check3_summary_label at 0x7f070120 to 0x7f070122.
		 * The two trios are separate strings.
		 */
		public static final int cash_check1_label = 0x7f0700cf;
		public static final int cash_check2_label = 0x7f0700d0;
		public static final int cash_check3_label = 0x7f0700d1;
		public static final int cash_pay_all_label = 0x7f0700d2;
		public static final int cash_check_label = 0x7f0700d3;
		public static final int amount_warn_label = 0x7f0700d4;
		public static final int print_cash_warn_label = 0x7f0700d5;
		public static final int print_cash_title_label = 0x7f0700d6;
		public static final int pay_all_title_label = 0x7f0700d7;
		public static final int pay_not_expired_check_label = 0x7f0700d8;
		public static final int item_search_label = 0x7f0700d9;
		public static final int order_label = 0x7f0700da;
		public static final int new_item_label = 0x7f0700db;
		public static final int company_label = 0x7f0700dc;
		public static final int total_order_label = 0x7f0700dd;
		public static final int total_iva_order_label = 0x7f0700de;
		/**
		 * company_items_label (0x7f0700e1) is followed in the source by open_docum_warn_label
		 * (0x7f0700e0), while items_list_warn_label at 0x7f0700df, the lowest of the three, is
		 * declared later still.
		 */
		public static final int company_items_label = 0x7f0700e1;
		public static final int open_docum_warn_label = 0x7f0700e0;
		public static final int warn_item_desc = 0x7f0700e2;
		public static final int warn_item_subdesc = 0x7f0700e3;
		public static final int no_promotions_label = 0x7f0700e4;
		public static final int cons_data_label = 0x7f0700e6;
		public static final int data_label = 0x7f0700e5;
		public static final int quantity_label = 0x7f0700e7;
		public static final int price_label = 0x7f0700e8;
		public static final int discount_label = 0x7f0700e9;
		public static final int return_label = 0x7f0700eb;
		public static final int gift_label = 0x7f0700ea;
		public static final int stock_label = 0x7f0700ec;
		public static final int colli_total_label = 0x7f0700ed;
		public static final int umisu2_label = 0x7f0700ee;
		public static final int total_iva_label = 0x7f0700ef;
		public static final int items_list_warn_label = 0x7f0700df;
		public static final int delete_order_label = 0x7f0700f1;
		public static final int save_order_label = 0x7f0700f2;
		public static final int delete_order_warn_label = 0x7f0700f3;
		public static final int items_list_label = 0x7f0700f0;
		/**
		 * code_quantity_label at 0x7f0700ff is declared among entries in the 0x7f0700f0 to
		 * 0x7f0700f8 range but is higher than all of them. It sits directly below ddt_lotto_label
		 * at 0x7f070100.
		 */
		public static final int code_quantity_label = 0x7f0700ff;
		public static final int check_quantity_label = 0x7f0700f4;
		public static final int multiply_quantity_warn_label = 0x7f0700f5;
		public static final int stock_quantity_label = 0x7f0700f6;
		public static final int overstock_label = 0x7f0700f7;
		public static final int overstock_warn_label = 0x7f0700f8;
		public static final int numeric_pattern_warn_label = 0x7f0700fa;
		public static final int lot_date_warn_label = 0x7f0700f9;
		public static final int note1_item_note_label = 0x7f0700fc;
		public static final int note2_item_note_label = 0x7f0700fd;
		public static final int ddt_item_note_label = 0x7f0700fb;
		public static final int ddt_quantity_label = 0x7f0700fe;
		public static final int ddt_lotto_label = 0x7f070100;
		public static final int ddt_giac_label = 0x7f070101;
		public static final int ddt_pzxct_label = 0x7f070104;
		public static final int ddt_qnt_label = 0x7f070102;
		public static final int ddt_qnt_dialog_label = 0x7f070103;
		public static final int giac_quantity_label = 0x7f070105;
		public static final int ddt_discount_label = 0x7f070106;
		/**
		 * discount1_label through discount4_label are consecutive at 0x7f070107 through
		 * 0x7f07010a, directly after ddt_discount_label (0x7f070106). So discountN_label equals
		 * 0x7f070106 plus N.
		 */
		public static final int discount1_label = 0x7f070107;
		public static final int discount2_label = 0x7f070108;
		public static final int discount3_label = 0x7f070109;
		public static final int discount4_label = 0x7f07010a;
		public static final int sost_gift_label = 0x7f07010c;
		public static final int oma_gift_label = 0x7f07010d;
		public static final int check_oma_warn_label = 0x7f07010e;
		public static final int ddt_gift_label = 0x7f07010b;
		public static final int ddt_return_label = 0x7f07010f;
		public static final int ddt_causale_return_label = 0x7f070110;
		public static final int no_item_promo_warn_label = 0x7f070111;
		public static final int stock_item_promo_warn_label = 0x7f070112;
		public static final int summary_label = 0x7f070113;
		public static final int sales_label = 0x7f070114;
		public static final int returns_label = 0x7f070115;
		public static final int payments_label = 0x7f070116;
		public static final int payment_mode_label = 0x7f070117;
		public static final int total_topay_out_label = 0x7f070118;
		public static final int total_topay_in_label = 0x7f070119;
		public static final int total_topay_schedule_label = 0x7f07011a;
		public static final int total_topay_balance_label = 0x7f07011b;
		public static final int save_close_label = 0x7f07011c;
		public static final int no_document_warn_label = 0x7f07011d;
		/**
		 * The summary labels cover 0x7f07011e through 0x7f07012b but are declared in a different
		 * order. empty_summary_list_label, the highest of the group, is listed first.
		 */
		public static final int empty_summary_list_label = 0x7f07012b;
		public static final int sezionale_summary_label = 0x7f070125;
		public static final int payment_summary_label = 0x7f070126;
		public static final int quantity_summary_label = 0x7f070127;
		public static final int owner_summary_label = 0x7f070124;
		public static final int confirm_message_label = 0x7f07011e;
		public static final int cash_summary_label = 0x7f07011f;
		public static final int cash_check1_summary_label = 0x7f070120;
		public static final int cash_check2_summary_label = 0x7f070121;
		public static final int cash_check3_summary_label = 0x7f070122;
		public static final int warn_must_pay_check_label = 0x7f070123;
		public static final int iva_summary_label = 0x7f070129;
		public static final int umisu_summary_label = 0x7f070128;
		public static final int gift_summary_label = 0x7f07012a;
		public static final int ddt_header_label = 0x7f07012c;
		public static final int ddt_doctype_label = 0x7f07012d;
		public static final int ddt_sezionale_label = 0x7f07012e;
		public static final int ddt_causale_label = 0x7f07012f;
		public static final int ddt_payment_label = 0x7f070130;
		/**
		 * ddt_modify_document_label (0x7f070132) precedes payment_type_label (0x7f070131), and
		 * delete_document_warn_label (0x7f070135) precedes set_data_document_label (0x7f070134).
		 * Both pairs are swapped relative to value.
		 */
		public static final int ddt_modify_document_label = 0x7f070132;
		public static final int payment_type_label = 0x7f070131;
		public static final int delete_document_label = 0x7f070133;
		public static final int delete_document_warn_label = 0x7f070135;
		public static final int set_data_document_label = 0x7f070134;
		public static final int set_data_document_warn_label = 0x7f070136;
		public static final int confirm_payment_label = 0x7f070137;
		public static final int payment_title = 0x7f070138;
		public static final int cash_date_label = 0x7f07013b;
		public static final int cash_postdated_check_label = 0x7f07013c;
		public static final int bank_label = 0x7f07013a;
		public static final int cancel_label = 0x7f07013e;
		public static final int confirm_label = 0x7f07013d;
		public static final int warn_check_number_label = 0x7f07013f;
		public static final int warn_check_bank_label = 0x7f070140;
		public static final int warn_check_date_label = 0x7f070141;
		/**
		 * cash_label at 0x7f070139 is declared after the check warnings at 0x7f07013f through
		 * 0x7f070141, yet it is the lowest of the payment-dialog strings that start at 0x7f070138.
		 */
		public static final int cash_label = 0x7f070139;
		public static final int sign_document_label = 0x7f070143;
		public static final int confirm_document_label = 0x7f070145;
		public static final int create_document_warn_label = 0x7f070146;
		public static final int clear_sign_label = 0x7f070144;
		public static final int create_document_label = 0x7f070142;
		public static final int can_print_warn_label = 0x7f07014c;
		public static final int no_bluetooth_label = 0x7f070147;
		public static final int no_printer_label = 0x7f070148;
		public static final int close_document_label = 0x7f070149;
		public static final int print_document_label = 0x7f07014a;
		public static final int success_create_document_label = 0x7f07014b;
		public static final int find_printer_settings_label = 0x7f070155;
		public static final int printer_name_settings_label = 0x7f070156;
		public static final int printer_name_label = 0x7f070157;
		public static final int search_printers_label = 0x7f070158;
		public static final int empty_printers_warn_label = 0x7f070159;
		/**
		 * settings_warn_label at 0x7f070154 is lower than the five printer settings strings
		 * declared above it (0x7f070155 through 0x7f070159), and it directly follows
		 * warn_print_document_label at 0x7f070153.
		 */
		public static final int settings_warn_label = 0x7f070154;
		public static final int remove_printer_warn_label = 0x7f07015a;
		public static final int images_list_update_label = 0x7f07015c;
		public static final int images_list_settings_label = 0x7f07015b;

		public static final int success_images_list_update_label = 0x7f07015d;
		public static final int printers_list_label = 0x7f07015f;
		public static final int database_not_found_warn_label = 0x7f070160;
		public static final int nfc_not_found_warn_label = 0x7f070161;
		public static final int nfc_not_enabled_warn_label = 0x7f070162;
		public static final int nfc_intent_warn_label = 0x7f070163;
		public static final int user_not_found_warn_label = 0x7f070164;
		public static final int customer_not_found_warn_label = 0x7f070165;
		/**
		 * The three err_ strings are 0x7f070166 through 0x7f070168, with err_msgRav the highest
		 * although it is declared first.
		 */
		public static final int err_msgRav = 0x7f070168;
		public static final int err_connMsgRav = 0x7f070166;
		public static final int err_busyMsgRav = 0x7f070167;
		public static final int alert_well = 0x7f070169;
		public static final int action_help = 0x7f07016b;
		/**
		 * action_login is 0x7f070062, in the login-screen run, while the other action_ strings sit
		 * at 0x7f07016a through 0x7f07016e. Its value cannot be inferred from its neighbours here.
		 */
		public static final int action_login = 0x7f070062;
		public static final int action_logout = 0x7f07016d;
		public static final int action_backup = 0x7f07016a;
		public static final int action_search = 0x7f07016e;
		public static final int action_settings = 0x7f07016c;
		public static final int menu_contacts_explore = 0x7f070170;
		public static final int menu_contacts_filter = 0x7f07016f;
		public static final int menu_contacts_add = 0x7f070171;
		public static final int menu_contact_info = 0x7f070172;
		public static final int menu_contact_close = 0x7f070173;
		public static final int menu_contact_save = 0x7f070174;
		/**
		 * yes, no and cancel take 0x7f070175 through 0x7f070177, and err_title continues the run
		 * at 0x7f070178.
		 */
		public static final int yes = 0x7f070175;
		public static final int no = 0x7f070176;
		public static final int cancel = 0x7f070177;
		public static final int insert_label = 0x7f07017e;
		public static final int warn_gps_position_label = 0x7f07017f;
		public static final int warn_play_service_version_update_label = 0x7f070180;
		public static final int warn_intent_call_label = 0x7f070181;
		public static final int warn_intent_email_label = 0x7f070182;
		public static final int warn_intent_web_label = 0x7f070183;
		public static final int email_chooser_label = 0x7f070184;
		public static final int warn_intent_maps_label = 0x7f070185;
		/**
		 * The keypad strings interleave each digit from two to nine with an _al_ variant, so digit
		 * n for n from 2 to 9 is 0x7f070187 plus 2 times (n minus 2). For five that gives
		 * 0x7f070187 + 6 = 0x7f07018d, five_key; minus_key, zero_key and dot_key then follow at
		 * 0x7f070197 through 0x7f070199, a different layout from the keypad ids in Id.
		 */
		public static final int one_key = 0x7f070186;
		public static final int two_key = 0x7f070187;
		public static final int two_al_key = 0x7f070188;
		public static final int three_key = 0x7f070189;
		public static final int three_al_key = 0x7f07018a;
		public static final int four_key = 0x7f07018b;
		public static final int four_al_key = 0x7f07018c;
		public static final int five_key = 0x7f07018d;
		public static final int five_al_key = 0x7f07018e;
		public static final int six_key = 0x7f07018f;
		public static final int six_al_key = 0x7f070190;
		public static final int seven_key = 0x7f070191;
		public static final int seven_al_key = 0x7f070192;
		public static final int eight_key = 0x7f070193;
		public static final int eight_al_key = 0x7f070194;
		public static final int nine_key = 0x7f070195;
		public static final int nine_al_key = 0x7f070196;
		public static final int minus_key = 0x7f070197;
		public static final int zero_key = 0x7f070198;
		public static final int dot_key = 0x7f070199;
		/**
		 * The letter keys take 0x7f07019a through 0x7f0701b3 in declaration order, q first and m
		 * last. switch_key at 0x7f0701b4 is the highest value in the class.
		 */
		public static final int q_key = 0x7f07019a;
		public static final int w_key = 0x7f07019b;
		public static final int e_key = 0x7f07019c;
		public static final int r_key = 0x7f07019d;
		public static final int t_key = 0x7f07019e;
		public static final int y_key = 0x7f07019f;
		public static final int u_key = 0x7f0701a0;
		public static final int i_key = 0x7f0701a1;
		public static final int o_key = 0x7f0701a2;
		public static final int p_key = 0x7f0701a3;
		public static final int a_key = 0x7f0701a4;
		public static final int s_key = 0x7f0701a5;
		public static final int d_key = 0x7f0701a6;
		public static final int f_key = 0x7f0701a7;
		public static final int g_key = 0x7f0701a8;
		public static final int h_key = 0x7f0701a9;
		public static final int j_key = 0x7f0701aa;
		public static final int k_key = 0x7f0701ab;
		public static final int l_key = 0x7f0701ac;
		public static final int z_key = 0x7f0701ad;
		public static final int x_key = 0x7f0701ae;
		public static final int c_key = 0x7f0701af;
		public static final int v_key = 0x7f0701b0;
		public static final int b_key = 0x7f0701b1;
		public static final int n_key = 0x7f0701b2;
		public static final int m_key = 0x7f0701b3;
		public static final int switch_key = 0x7f0701b4;
		/**
		 * accept and decline are 0x7f070002 and 0x7f070003, and the create_calendar_ pair
		 * continues at 0x7f070004 and 0x7f070005. store_picture_title, declared after them, is the
		 * lowest string value, 0x7f070000.
		 */
		public static final int accept = 0x7f070002;
		public static final int decline = 0x7f070003;
		public static final int create_calendar_title = 0x7f070004;
		public static final int create_calendar_message = 0x7f070005;
		public static final int store_picture_title = 0x7f070000;
		public static final int store_picture_message = 0x7f070001;
		/**
		 * download_progress (0x7f070030) shares its name with Layout.download_progress. It
		 * directly follows download at 0x7f07002f.
		 */
		public static final int download = 0x7f07002f;
		public static final int download_progress = 0x7f070030;
		/**
		 * ok at 0x7f07003b is the lowest of these four although it is declared last. enableSync,
		 * syncBt and logoutBt follow at 0x7f07003c through 0x7f07003e.
		 */
		public static final int enableSync = 0x7f07003c;
		public static final int syncBt = 0x7f07003d;
		public static final int logoutBt = 0x7f07003e;
		public static final int ok = 0x7f07003b;
		/**
		 * syncro_todo_uno through msg_Success take 0x7f070042 through 0x7f07004c consecutively,
		 * except that msg_aggServerHandle (0x7f070048) is declared before msg_aggServer
		 * (0x7f070049) in value order as well, so that stretch is fully ascending.
		 */
		public static final int syncro_todo_uno = 0x7f070042;
		public static final int syncro_todo_due = 0x7f070043;
		public static final int syncro_title = 0x7f070044;
		public static final int msg_aggClient = 0x7f070045;
		public static final int msg_aggClientHandle = 0x7f070046;
		public static final int msg_aggClientHandleOf = 0x7f070047;
		public static final int msg_aggServerHandle = 0x7f070048;
		public static final int msg_aggServer = 0x7f070049;
		public static final int msg_Update = 0x7f07004a;
		public static final int msg_Logout = 0x7f07004b;
		public static final int msg_Success = 0x7f07004c;
		/**
		 * msg_error_parsing and msg_error_generic (0x7f070039, 0x7f07003a) sit right below ok at
		 * 0x7f07003b, far from the other msg_ strings.
		 */
		public static final int msg_error_parsing = 0x7f070039;
		public static final int msg_error_generic = 0x7f07003a;
		/**
		 * forceClosesync (0x7f07002e) and sync (0x7f07002d) are adjacent but declared in reverse
		 * order. sync shares its name with Drawable2.sync.
		 */
		public static final int forceClosesync = 0x7f07002e;
		
		public static final int sync = 0x7f07002d;
		
		
		/**
		 * The four connection and data errors fill 0x7f070029 through 0x7f07002c, with
		 * error_datamanaging the highest despite being listed first.
		 */
		public static final int error_datamanaging = 0x7f07002c;
		public static final int error_conn = 0x7f070029;
		public static final int error_interruptconn = 0x7f07002a;
		public static final int error_noIpUrl = 0x7f07002b;

		/**
		 * The remaining error strings fill 0x7f070031 through 0x7f070038: the error_grave_ trio is
		 * lowest, then error_info_msg, error_noNameGeneric, error_BUSY, well_aggclient and
		 * error_upg. Together with the runs above, this leaves no skipped value between 0x7f070029
		 * and 0x7f07003e.
		 */
		public static final int error_BUSY = 0x7f070036;
		public static final int error_upg = 0x7f070038;
		public static final int well_aggclient = 0x7f070037;
		public static final int error_info_msg = 0x7f070034;
		public static final int error_noNameGeneric = 0x7f070035;
		public static final int error_grave_title = 0x7f070031;
		public static final int error_grave_server = 0x7f070032;
		public static final int error_grave_client = 0x7f070033;
	}

}
