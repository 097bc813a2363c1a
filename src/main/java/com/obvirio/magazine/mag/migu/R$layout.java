/*
 * Maps layout resource names to int IDs, one public static final int per layout, for code that
 * inflates or sets a view by name. The 201 fields are listed in character order of their names,
 * and their values climb by one with them, from 0x7f030000 for account_info_more_set to 0x7f0300c8
 * for zz_version_upgrade. Each value minus 0x7f030000 therefore equals the field's zero-based
 * place in the list. Because they are compile-time constants, the values are copied into each
 * class that reads them, and such a class must be recompiled to see a change.
 */
package com.obvirio.magazine.mag.migu;

/**
 * No constructor is declared, so Java supplies a public no-argument one; all use goes through the
 * static fields.
 */
public final class R$layout {
    /**
     * The account_ layouts open the list at 0x7f030000. As a worked check, account_member_info is
     * tenth in the list and holds 0x7f030009, which is 9 past the base.
     */
    public static final int account_info_more_set = 0x7f030000;
    public static final int account_info_phone_number = 0x7f030001;
    public static final int account_info_special_membership_details = 0x7f030002;
    public static final int account_info_user_membership = 0x7f030003;
    public static final int account_info_weibo = 0x7f030004;
    public static final int account_item_settings = 0x7f030005;
    public static final int account_manager_login = 0x7f030006;
    public static final int account_manager_register = 0x7f030007;
    public static final int account_manager_reset_password = 0x7f030008;
    public static final int account_member_info = 0x7f030009;
    /**
     * The activity_ group runs from 0x7f03000a to 0x7f03002a, thirty-three names in a row.
     */
    public static final int activity_about = 0x7f03000a;
    public static final int activity_account_manager = 0x7f03000b;
    public static final int activity_app_recommend = 0x7f03000c;
    public static final int activity_authorize = 0x7f03000d;
    public static final int activity_award_info = 0x7f03000e;
    public static final int activity_big_img_scan = 0x7f03000f;
    public static final int activity_comment = 0x7f030010;
    public static final int activity_feedback = 0x7f030011;
    public static final int activity_magazine_category = 0x7f030012;
    public static final int activity_magazine_category_item = 0x7f030013;
    public static final int activity_magazine_grid_info = 0x7f030014;
    public static final int activity_magazine_list_info = 0x7f030015;
    public static final int activity_magazine_subject = 0x7f030016;
    public static final int activity_magazine_subject_item = 0x7f030017;
    public static final int activity_magazine_subject_single_item = 0x7f030018;
    /**
     * activity_magazinebat_delete comes after the activity_magazine_subject_ names because an
     * underscore orders before the letter b, and the values follow that order, 0x7f030018 then
     * 0x7f030019.
     */
    public static final int activity_magazinebat_delete = 0x7f030019;
    public static final int activity_member_ship = 0x7f03001a;
    public static final int activity_more = 0x7f03001b;
    public static final int activity_music_fullscreen = 0x7f03001c;
    public static final int activity_music_new_fullscreen = 0x7f03001d;
    public static final int activity_music_ranking_info = 0x7f03001e;
    public static final int activity_musicfilebat_delete = 0x7f03001f;
    public static final int activity_new_onlineread = 0x7f030020;
    public static final int activity_new_settings = 0x7f030021;
    public static final int activity_online_news = 0x7f030022;
    public static final int activity_online_news_new = 0x7f030023;
    public static final int activity_online_news_subject = 0x7f030024;
    public static final int activity_onlineread = 0x7f030025;
    public static final int activity_search_result = 0x7f030026;
    public static final int activity_setting_fullscreen = 0x7f030027;
    public static final int activity_settings = 0x7f030028;
    public static final int activity_share = 0x7f030029;
    public static final int activity_splash = 0x7f03002a;
    public static final int adpter_big_img_image = 0x7f03002b;
    public static final int alert_dialog = 0x7f03002c;
    public static final int award_more = 0x7f03002d;
    public static final int bak_item_magazine_list = 0x7f03002e;
    public static final int big_img_pager = 0x7f03002f;
    public static final int big_more_img_pager = 0x7f030030;
    public static final int bottomer = 0x7f030031;
    public static final int channel_item_view = 0x7f030032;
    public static final int collect_viewpager = 0x7f030033;
    public static final int combo_tab_indicator_container = 0x7f030034;
    public static final int context_dialog_layout = 0x7f030035;
    /**
     * create_music_menu_tipdialog (0x7f030036) precedes create_music_menulist_dialog (0x7f030037)
     * for the same reason: an underscore orders before a letter.
     */
    public static final int create_music_menu_tipdialog = 0x7f030036;
    public static final int create_music_menulist_dialog = 0x7f030037;
    public static final int cycle_img_pager = 0x7f030038;
    public static final int cycle_img_pager_item = 0x7f030039;
    public static final int dialog_tip = 0x7f03003a;
    public static final int float_layout = 0x7f03003b;
    public static final int floating_musicbar = 0x7f03003c;
    public static final int gallery_img_item = 0x7f03003d;
    public static final int gallery_img_pager = 0x7f03003e;
    public static final int grid_item_news_photo = 0x7f03003f;
    public static final int guide_page = 0x7f030040;
    public static final int header = 0x7f030041;
    public static final int home_activity_layout = 0x7f030042;
    public static final int hot_viewpager = 0x7f030043;
    /**
     * The item_ group takes 0x7f030044 through 0x7f030066, thirty-five layouts.
     */
    public static final int item_app_recommend_grid = 0x7f030044;
    public static final int item_award_info = 0x7f030045;
    public static final int item_collect_news_list = 0x7f030046;
    public static final int item_collect_news_list_bak = 0x7f030047;
    public static final int item_comment_list = 0x7f030048;
    public static final int item_default_ordered_magazine = 0x7f030049;
    public static final int item_hot_news_list = 0x7f03004a;
    /**
     * Names are matched exactly as written. item_magaizne_ordered_list sorts ahead of
     * item_magazine_category because i orders before z at the first letter where they differ.
     */
    public static final int item_magaizne_ordered_list = 0x7f03004b;
    public static final int item_magazine_category = 0x7f03004c;
    public static final int item_magazine_category_grid = 0x7f03004d;
    public static final int item_magazine_category_grid_2 = 0x7f03004e;
    public static final int item_magazine_grid = 0x7f03004f;
    public static final int item_magazine_list = 0x7f030050;
    /**
     * item_magazine_list_btn follows item_magazine_list, since a name that extends another sorts
     * after it, and it precedes item_magazine_local_grid because i orders before o.
     */
    public static final int item_magazine_list_btn = 0x7f030051;
    public static final int item_magazine_local_grid = 0x7f030052;
    public static final int item_magazine_recommend_grid = 0x7f030053;
    public static final int item_magazine_recommend_grid_2 = 0x7f030054;
    public static final int item_magazine_subject_grid = 0x7f030055;
    public static final int item_membership_privileage = 0x7f030056;
    public static final int item_mine_magazine_base_popup_list = 0x7f030057;
    public static final int item_music_menu_list = 0x7f030058;
    public static final int item_music_ranking_list = 0x7f030059;
    public static final int item_navbar_base_navview = 0x7f03005a;
    public static final int item_navbar_magazine_navview = 0x7f03005b;
    public static final int item_navbar_mine_navview = 0x7f03005c;
    public static final int item_online_header_list = 0x7f03005d;
    public static final int item_online_news_list = 0x7f03005e;
    public static final int item_online_news_read_view_page = 0x7f03005f;
    public static final int item_online_read_category = 0x7f030060;
    public static final int item_recommendpage_img = 0x7f030061;
    public static final int item_setting_menu = 0x7f030062;
    public static final int item_setting_type_list = 0x7f030063;
    /**
     * item_settings follows item_setting_type_list because the underscore orders before s.
     */
    public static final int item_settings = 0x7f030064;
    public static final int item_sub_tab_magazine_classify_view = 0x7f030065;
    public static final int item_sub_tab_magazine_sort_view = 0x7f030066;
    /**
     * list_item_newstitle_first follows list_item_newstitle with the next value, 0x7f030068 after
     * 0x7f030067.
     */
    public static final int list_item_newstitle = 0x7f030067;
    public static final int list_item_newstitle_first = 0x7f030068;
    public static final int lyric_line = 0x7f030069;
    public static final int mag_ordered = 0x7f03006a;
    public static final int magazine_info_cell = 0x7f03006b;
    public static final int magazine_info_menu = 0x7f03006c;
    public static final int magazine_ranking_viewpager_item = 0x7f03006d;
    public static final int magezine_ranking_viewpager = 0x7f03006e;
    /**
     * As a worked check of the rule above, main is at zero-based place 111 and holds 0x7f03006f,
     * and 0x6f is 111.
     */
    public static final int main = 0x7f03006f;
    public static final int media_play_remind_dialog = 0x7f030070;
    public static final int menu_about_layout = 0x7f030071;
    public static final int menu_item_layout = 0x7f030072;
    public static final int menu_queue_list_line = 0x7f030073;
    public static final int menu_queue_list_line_2 = 0x7f030074;
    public static final int mine_popup_listview = 0x7f030075;
    /**
     * The music_ group spans 0x7f030076 to 0x7f030084, fifteen layouts.
     */
    public static final int music_album = 0x7f030076;
    public static final int music_downloaded_listview = 0x7f030077;
    public static final int music_fullscreen_album_page = 0x7f030078;
    public static final int music_fullscreen_order_page = 0x7f030079;
    public static final int music_info_layout = 0x7f03007a;
    public static final int music_list_item_full_layout = 0x7f03007b;
    public static final int music_list_item_layout = 0x7f03007c;
    public static final int music_list_item_rank_layout = 0x7f03007d;
    public static final int music_listened_listview = 0x7f03007e;
    public static final int music_lyric = 0x7f03007f;
    public static final int music_menu_info_view = 0x7f030080;
    public static final int music_menu_list_view = 0x7f030081;
    public static final int music_menu_new_view = 0x7f030082;
    public static final int music_menu_view = 0x7f030083;
    public static final int music_ranking_viewpager_item = 0x7f030084;
    public static final int my_magazine = 0x7f030085;
    public static final int my_magazine_background = 0x7f030086;
    public static final int my_music = 0x7f030087;
    public static final int nav_view = 0x7f030088;
    /**
     * new_main (0x7f030089) precedes newaccount_manager_login (0x7f03008a) because the underscore
     * orders before a.
     */
    public static final int new_main = 0x7f030089;
    public static final int newaccount_manager_login = 0x7f03008a;
    public static final int newaccount_manager_register = 0x7f03008b;
    public static final int newaccount_manager_reset_password = 0x7f03008c;
    public static final int newmag_ordered = 0x7f03008d;
    public static final int news_titile_header = 0x7f03008e;
    public static final int notification_download_xeb = 0x7f03008f;
    public static final int notification_install_reminder = 0x7f030090;
    public static final int notification_musicfile_play = 0x7f030091;
    /**
     * The online_news_ and online_read_ layouts hold eight consecutive values, 0x7f030092 to
     * 0x7f030099.
     */
    public static final int online_news_channel_edit_page = 0x7f030092;
    public static final int online_news_reader_header = 0x7f030093;
    public static final int online_news_viewpager_item = 0x7f030094;
    public static final int online_read_category = 0x7f030095;
    public static final int online_read_category_menu = 0x7f030096;
    public static final int online_read_content = 0x7f030097;
    public static final int online_read_cover = 0x7f030098;
    public static final int online_read_order = 0x7f030099;
    public static final int open_tone = 0x7f03009a;
    public static final int order_recommend_gridlist_item = 0x7f03009b;
    public static final int play_activity_layout = 0x7f03009c;
    public static final int play_queue_item_layout = 0x7f03009d;
    public static final int play_queue_layout = 0x7f03009e;
    public static final int play_queue_list_line = 0x7f03009f;
    /**
     * player comes after the play_queue_ layouts, at 0x7f0300a0, because the underscore orders
     * before e.
     */
    public static final int player = 0x7f0300a0;
    /**
     * The four pull_to_refresh_header variants and pull_to_refresh_list take 0x7f0300a1 to
     * 0x7f0300a5.
     */
    public static final int pull_to_refresh_header = 0x7f0300a1;
    public static final int pull_to_refresh_header_horizontal = 0x7f0300a2;
    public static final int pull_to_refresh_header_test = 0x7f0300a3;
    public static final int pull_to_refresh_header_vertical = 0x7f0300a4;
    public static final int pull_to_refresh_list = 0x7f0300a5;
    public static final int push_panel = 0x7f0300a6;
    public static final int recommend_viewpager = 0x7f0300a7;
    public static final int screen_brightness_setting = 0x7f0300a8;
    public static final int setting_mag_ordered = 0x7f0300a9;
    public static final int setting_top = 0x7f0300aa;
    public static final int skinsetting_layout = 0x7f0300ab;
    /**
     * The five sub_xeb_ layouts run from 0x7f0300ac to 0x7f0300b0, with sub_xeb_indexlist right
     * after sub_xeb_index because a longer name that starts with a shorter one sorts after it.
     */
    public static final int sub_xeb_cover = 0x7f0300ac;
    public static final int sub_xeb_index = 0x7f0300ad;
    public static final int sub_xeb_indexlist = 0x7f0300ae;
    public static final int sub_xeb_reader = 0x7f0300af;
    public static final int sub_xeb_webview = 0x7f0300b0;
    public static final int subscrible_price_note = 0x7f0300b1;
    public static final int tab_vp = 0x7f0300b2;
    public static final int toolbar = 0x7f0300b3;
    /**
     * view_image (0x7f0300b4) comes before viewflow (0x7f0300b6) because the underscore orders
     * before f.
     */
    public static final int view_image = 0x7f0300b4;
    public static final int view_online_news_reader = 0x7f0300b5;
    public static final int viewflow = 0x7f0300b6;
    public static final int viewflow_image_item = 0x7f0300b7;
    public static final int viewpage_guide_page = 0x7f0300b8;
    public static final int viewpage_new_guide_page = 0x7f0300b9;
    public static final int webview_page = 0x7f0300ba;
    public static final int weibo_header = 0x7f0300bb;
    public static final int widget_comment = 0x7f0300bc;
    public static final int widget_flip_page = 0x7f0300bd;
    public static final int xeb_mag_read = 0x7f0300be;
    public static final int xeb_more_list = 0x7f0300bf;
    /**
     * The z_ and zz_ names close the list. zz_version_upgrade holds the highest value, 0x7f0300c8,
     * which is 200 past the base and matches its zero-based place as the 201st field.
     */
    public static final int z_account_detail = 0x7f0300c0;
    public static final int z_home_base = 0x7f0300c1;
    public static final int z_mag_content_item = 0x7f0300c2;
    public static final int z_mag_grid_view = 0x7f0300c3;
    public static final int z_mag_musicfile_list_view = 0x7f0300c4;
    public static final int z_sub_home_recommend = 0x7f0300c5;
    public static final int z_sub_xeb_webview = 0x7f0300c6;
    public static final int z_version_upgrade = 0x7f0300c7;
    public static final int zz_version_upgrade = 0x7f0300c8;

}
