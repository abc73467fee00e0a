/*
 * Maps string names to int identifiers, one public static final int per string, for use where an
 * int string ID is expected. The class only groups these constants. Its constructor is private and
 * the class is final, so it cannot be instantiated or subclassed.
 */
package androidx.appcompat;

public final class R$string {

	/**
	 * Each value is a compile-time constant, so Java copies it into any class that reads it;
	 * changing a value here requires recompiling those classes. The values rise by one per line
	 * from here to abc_toolbar_collapse_description: 2131886205 + 26 = 2131886231.
	 */
	public static final int abc_action_bar_home_description = 2131886205;

	public static final int abc_action_bar_up_description = 2131886206;

	public static final int abc_action_menu_overflow_description = 2131886207;

	public static final int abc_action_mode_done = 2131886208;

	public static final int abc_activity_chooser_view_see_all = 2131886209;

	public static final int abc_activitychooserview_choose_application = 2131886210;

	public static final int abc_capital_off = 2131886211;

	public static final int abc_capital_on = 2131886212;

	public static final int abc_menu_alt_shortcut_label = 2131886213;

	public static final int abc_menu_ctrl_shortcut_label = 2131886214;

	public static final int abc_menu_delete_shortcut_label = 2131886215;

	public static final int abc_menu_enter_shortcut_label = 2131886216;

	public static final int abc_menu_function_shortcut_label = 2131886217;

	public static final int abc_menu_meta_shortcut_label = 2131886218;

	public static final int abc_menu_shift_shortcut_label = 2131886219;

	public static final int abc_menu_space_shortcut_label = 2131886220;

	public static final int abc_menu_sym_shortcut_label = 2131886221;

	public static final int abc_prepend_shortcut_label = 2131886222;

	public static final int abc_search_hint = 2131886223;

	public static final int abc_searchview_description_clear = 2131886224;

	public static final int abc_searchview_description_query = 2131886225;

	public static final int abc_searchview_description_search = 2131886226;

	public static final int abc_searchview_description_submit = 2131886227;

	public static final int abc_searchview_description_voice = 2131886228;

	public static final int abc_shareactionprovider_share_with = 2131886229;

	public static final int abc_shareactionprovider_share_with_application = 2131886230;

	public static final int abc_toolbar_collapse_description = 2131886231;

	/**
	 * This value is outside that run: 2131886557 - 2131886231 = 326.
	 */
	public static final int search_menu_title = 2131886557;

	/**
	 * Private, so the fields are reached only statically.
	 */
	private R$string() {}
}
