/*
 * Groups int identifiers under Strings and Drawables for code that resolves text and icons through
 * Context and Notification.Builder. VelvoFenServer reads Strings.app_name,
 * Strings.tip_undercarriage and Drawables.ic_launcher. The values are plain compile-time
 * constants, so each one must equal the identifier of the resource of the same name in the app's
 * compiled resources; otherwise getText can throw Resources.NotFoundException or resolve a
 * different entry.
 */
package com.solsator.server;

public final class Resources2 {
  /**
   * Identifiers passed wherever a string resource id is expected, such as Context.getText. Because
   * they are static final ints, the compiler copies them into calling classes, so changing a value
   * here also requires those callers to be recompiled.
   */
  public static final class Strings {
    /**
     * Despite the upper-case name, this is an int identifier like the rest, not a notification
     * channel id; VelvoFenServer builds its channel from a literal id string instead.
     */
    public static final int CHANNEL = 2131755009;
    /**
     * Entries follow character-code order of their names, which puts the upper-case CHANNEL first,
     * and the values rise along with that order; inserting new names in the same order keeps that
     * correspondence easy to check.
     */
    public static final int abc_action_bar_home_description = 2131755017;
    public static final int abc_action_bar_up_description = 2131755018;
    public static final int abc_action_menu_overflow_description = 2131755019;
    public static final int abc_action_mode_done = 2131755020;
    public static final int abc_activity_chooser_view_see_all = 2131755021;
    public static final int abc_activitychooserview_choose_application = 2131755022;
    public static final int abc_capital_off = 2131755023;
    public static final int abc_capital_on = 2131755024;
    public static final int abc_font_family_body_1_material = 2131755025;
    public static final int abc_font_family_body_2_material = 2131755026;
    public static final int abc_font_family_button_material = 2131755027;
    public static final int abc_font_family_caption_material = 2131755028;
    public static final int abc_font_family_display_1_material = 2131755029;
    public static final int abc_font_family_display_2_material = 2131755030;
    public static final int abc_font_family_display_3_material = 2131755031;
    public static final int abc_font_family_display_4_material = 2131755032;
    public static final int abc_font_family_headline_material = 2131755033;
    public static final int abc_font_family_menu_material = 2131755034;
    public static final int abc_font_family_subhead_material = 2131755035;
    public static final int abc_font_family_title_material = 2131755036;
    public static final int abc_menu_alt_shortcut_label = 2131755037;
    public static final int abc_menu_ctrl_shortcut_label = 2131755038;
    public static final int abc_menu_delete_shortcut_label = 2131755039;
    public static final int abc_menu_enter_shortcut_label = 2131755040;
    public static final int abc_menu_function_shortcut_label = 2131755041;
    public static final int abc_menu_meta_shortcut_label = 2131755042;
    public static final int abc_menu_shift_shortcut_label = 2131755043;
    public static final int abc_menu_space_shortcut_label = 2131755044;
    public static final int abc_menu_sym_shortcut_label = 2131755045;
    public static final int abc_prepend_shortcut_label = 2131755046;
    public static final int abc_search_hint = 2131755047;
    public static final int abc_searchview_description_clear = 2131755048;
    public static final int abc_searchview_description_query = 2131755049;
    public static final int abc_searchview_description_search = 2131755050;
    public static final int abc_searchview_description_submit = 2131755051;
    public static final int abc_searchview_description_voice = 2131755052;
    public static final int abc_shareactionprovider_share_with = 2131755053;
    public static final int abc_shareactionprovider_share_with_application = 2131755054;
    public static final int abc_toolbar_collapse_description = 2131755055;
    /**
     * Values are not contiguous, so code must not reach one identifier by adding an offset to
     * another; each name must be referenced directly.
     */
    public static final int add_album = 2131755092;
    public static final int all_photo = 2131755133;
    /**
     * Read by VelvoFenServer as both the notification channel name and the notification title.
     */
    public static final int app_name = 2131755156;
    public static final int appbar_scrolling_view_behavior = 2131755158;
    public static final int at_server_download_gprs_push_text = 2131755423;
    public static final int at_server_download_gprs_push_title = 2131755424;
    public static final int at_server_upload_gprs_push_text = 2131755425;
    public static final int at_server_upload_gprs_push_title = 2131755426;
    public static final int at_space_not_enough = 2131755427;
    public static final int bottom_sheet_behavior = 2131755505;
    public static final int cancel = 2131755540;
    public static final int character_counter_content_description = 2131755547;
    public static final int character_counter_pattern = 2131755548;
    public static final int city_earth = 2131755558;
    public static final int city_loading = 2131755559;
    public static final int confirm = 2131755638;
    public static final int default_config_about_menu_five = 2131755676;
    public static final int default_config_about_menu_four = 2131755677;
    public static final int default_config_about_menu_one = 2131755678;
    public static final int default_config_about_menu_policy_url = 2131755679;
    public static final int default_config_about_menu_service_url = 2131755680;
    public static final int default_config_about_menu_three = 2131755681;
    public static final int default_config_about_menu_two = 2131755682;
    public static final int default_config_forget_password = 2131755683;
    public static final int default_config_index_ad = 2131755684;
    public static final int default_config_share_domain = 2131755685;
    public static final int download_notify_title = 2131755766;
    public static final int fab_transformation_scrim_behavior = 2131755837;
    public static final int fab_transformation_sheet_behavior = 2131755838;
    public static final int favor = 2131755853;
    /**
     * The filter_ names are kept together by prefix only; like every entry here, they hold
     * identifiers, not text, and the text itself lives in the app's resources.
     */
    public static final int filter_package_beauty = 2131755882;
    public static final int filter_package_bw = 2131755883;
    public static final int filter_package_city = 2131755884;
    public static final int filter_package_describe_beauty = 2131755885;
    public static final int filter_package_describe_bw = 2131755886;
    public static final int filter_package_describe_city = 2131755887;
    public static final int filter_package_describe_enhance = 2131755888;
    public static final int filter_package_describe_food = 2131755889;
    public static final int filter_package_favour_title = 2131755894;
    public static final int filter_package_food = 2131755896;
    public static final int filter_package_shop_title = 2131755901;
    public static final int filter_package_strength = 2131755902;
    public static final int filter_title_amsterdam = 2131755904;
    public static final int filter_title_beauty = 2131755905;
    public static final int filter_title_beijing = 2131755906;
    public static final int filter_title_bw_1 = 2131755907;
    public static final int filter_title_bw_10 = 2131755908;
    public static final int filter_title_bw_11 = 2131755909;
    public static final int filter_title_bw_12 = 2131755910;
    public static final int filter_title_bw_2 = 2131755911;
    public static final int filter_title_bw_3 = 2131755912;
    public static final int filter_title_bw_4 = 2131755913;
    public static final int filter_title_bw_5 = 2131755914;
    public static final int filter_title_bw_6 = 2131755915;
    public static final int filter_title_bw_7 = 2131755916;
    public static final int filter_title_bw_8 = 2131755917;
    public static final int filter_title_bw_9 = 2131755918;
    public static final int filter_title_cairo = 2131755919;
    public static final int filter_title_deep = 2131755920;
    public static final int filter_title_food_caramel = 2131755921;
    public static final int filter_title_food_cate = 2131755922;
    public static final int filter_title_food_feast = 2131755923;
    public static final int filter_title_food_latte = 2131755924;
    public static final int filter_title_food_noontea = 2131755925;
    public static final int filter_title_food_sweetcookie = 2131755926;
    public static final int filter_title_food_vegetarian = 2131755927;
    public static final int filter_title_food_warmtea = 2131755928;
    public static final int filter_title_fresh = 2131755929;
    public static final int filter_title_glossy = 2131755930;
    public static final int filter_title_hongkong = 2131755931;
    public static final int filter_title_istanbul = 2131755932;
    public static final int filter_title_london = 2131755933;
    public static final int filter_title_losangeles = 2131755934;
    public static final int filter_title_malacca = 2131755935;
    public static final int filter_title_moscow = 2131755936;
    public static final int filter_title_nature = 2131755937;
    public static final int filter_title_newdelhi = 2131755938;
    public static final int filter_title_newyork = 2131755939;
    public static final int filter_title_original = 2131755940;
    public static final int filter_title_paris = 2131755941;
    public static final int filter_title_rio = 2131755942;
    public static final int filter_title_rosy = 2131755943;
    public static final int filter_title_strengthen_HDRHeavier = 2131755944;
    public static final int filter_title_strengthen_HDRLighter = 2131755945;
    public static final int filter_title_strengthen_backLight = 2131755946;
    public static final int filter_title_strengthen_clarity = 2131755947;
    public static final int filter_title_strengthen_dehazing = 2131755948;
    public static final int filter_title_strengthen_flash = 2131755949;
    public static final int filter_title_strengthen_landscape = 2131755950;
    public static final int filter_title_strengthen_night = 2131755951;
    public static final int filter_title_sweet = 2131755952;
    public static final int filter_title_sydney = 2131755953;
    public static final int filter_title_tokyo = 2131755954;
    public static final int filter_title_warming = 2131755955;
    public static final int generic_error = 2131755998;
    public static final int generic_server_down = 2131755999;
    public static final int hidden = 2131756048;
    public static final int hide_bottom_view_on_scroll_behavior = 2131756051;
    public static final int http_response_failed = 2131756056;
    /**
     * As with the other groups, the menu_title_ entries are independent constants; removing one
     * breaks only the code that refers to it by name.
     */
    public static final int menu_title_about = 2131756324;
    public static final int menu_title_camera = 2131756325;
    public static final int menu_title_feedback = 2131756328;
    public static final int menu_title_getfree = 2131756329;
    public static final int menu_title_import = 2131756331;
    public static final int menu_title_modify_pwd = 2131756332;
    public static final int menu_title_pc = 2131756333;
    public static final int menu_title_print = 2131756334;
    public static final int menu_title_share = 2131756335;
    public static final int menu_title_time = 2131756336;
    public static final int menu_title_upgrade = 2131756337;
    public static final int menu_title_upload = 2131756338;
    public static final int mtrl_chip_close_icon_content_description = 2131756359;
    public static final int network_not_available = 2131756405;
    public static final int no = 2131756422;
    public static final int no_internet = 2131756430;
    public static final int no_network_connection_toast = 2131756431;
    public static final int password_toggle_content_description = 2131756501;
    public static final int path_password_eye = 2131756502;
    public static final int path_password_eye_mask_strike_through = 2131756503;
    public static final int path_password_eye_mask_visible = 2131756504;
    public static final int path_password_strike_through = 2131756505;
    public static final int push_content_upload_done = 2131756686;
    public static final int push_title_upload_done = 2131756689;
    public static final int quatrain_album = 2131756693;
    public static final int rename = 2131756755;
    public static final int search_menu_title = 2131756796;
    public static final int side = 2131756911;
    public static final int status_bar_notification_info_overflow = 2131756925;
    public static final int tip = 2131756956;
    /**
     * Read by VelvoFenServer as the content text of its foreground notification.
     */
    public static final int tip_undercarriage = 2131756958;
    public static final int transfer_notify_subtitle = 2131756968;
    public static final int upload_and_download_downloading = 2131757501;
    public static final int upload_and_download_uploading = 2131757505;
    public static final int upload_notify_title = 2131757516;
    public static final int video = 2131757542;
    public static final int video_download = 2131757545;
    public static final int video_downloading = 2131757546;
    public static final int video_not_in_wifi = 2131757549;
    public static final int yes = 2131757584;

  }

  /**
   * Kept apart from Strings because these identifiers name drawables; passing one to getText would
   * not resolve a string.
   */
  public static final class Drawables {
    /**
     * Used as the small icon of VelvoFenServer's foreground notification; setSmallIcon expects a
     * drawable resource id, so this value must resolve to one in the app.
     */
    public static final int ic_launcher = 2131623936;

  }
}
