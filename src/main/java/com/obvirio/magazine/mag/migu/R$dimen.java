/*
 * Maps dimension resource names to int IDs, so code can ask for a size by name instead of by raw
 * number. Every field is public static final with a literal value. That makes each one a
 * compile-time constant that javac copies into any class reading it, so a changed value reaches
 * those classes only when they are recompiled. All values share the high bits 0x7f08, and no two
 * fields share a value, so each name reaches exactly one resource. The class keeps no state and
 * has no methods.
 */
package com.obvirio.magazine.mag.migu;

/**
 * No constructor is declared, so Java adds a public no-argument one; an instance would carry
 * nothing, since every field is static and is read through the class name.
 */
public final class R$dimen {
	
	/**
	 * Each value is only a handle. The padding itself is read from the resource the ID names, so
	 * editing the hex here changes which resource is reached, not how large it is.
	 */
	public static final int header_footer_left_right_padding = 0x7f080003;
	public static final int header_footer_top_bottom_padding = 0x7f080004;
	
	/**
	 * Listing order is not value order: playqueue_dialog_marginright is 0x7f080005 and
	 * playqueue_dialog_marginbottom is 0x7f080006, both below playqueue_dialog_width at
	 * 0x7f080007, so code must pick fields by name and never by their place in this list.
	 */
	public static final int playqueue_dialog_width = 0x7f080007;
	public static final int magezine_dialog_width = 0x7f080008;
	public static final int playqueue_dialog_height = 0x7f080009;
	public static final int playqueue_dialog_marginbottom = 0x7f080006;
	public static final int playqueue_dialog_marginright = 0x7f080005;

	// 标识小、中、大尺寸的padding
	public static final int padding_small = 0x7f08000a;
	public static final int padding_medium = 0x7f08000b;
	public static final int padding_large = 0x7f08000c;

	/**
	 * text_size_title and the four account_ font fields take the next five values in listing
	 * order, 0x7f08000d to 0x7f080011.
	 */
	public static final int text_size_title = 0x7f08000d;
	public static final int account_title_font = 0x7f08000e;
	public static final int account_text_font = 0x7f08000f;
	public static final int account_sub_text_font = 0x7f080010;
	public static final int account_setting_list_text_font = 0x7f080011;
	
	public static final int gridview_vertical_spacing = 0x7f080012;
	public static final int gridview_horizontal_spacing = 0x7f080013;
	
	/**
	 * account_apk_width is 0x7f080014, but the next value, 0x7f080015, belongs to
	 * account_list_item_height, which is declared further down after the padding block, not to the
	 * margin that follows here.
	 */
	public static final int account_apk_width = 0x7f080014;
	
	/**
	 * Digits in these names are part of the name only. The field holds an ID, so account_margin_70
	 * equals 0x7f080016, and whatever size it stands for comes from the resource. The margins run
	 * from 0x7f080016 to 0x7f080023 in listing order, while the digits in their names do not.
	 */
	public static final int account_margin_70 = 0x7f080016;
	public static final int account_margin_40 = 0x7f080017;
	public static final int account_margin_45 = 0x7f080018;
	public static final int account_margin_50 = 0x7f080019;
	public static final int account_margin_20 = 0x7f08001a;
	public static final int account_margin_18 = 0x7f08001b;
	public static final int account_margin_25 = 0x7f08001c;
	public static final int account_margin_16 = 0x7f08001d;
	public static final int account_margin_15 = 0x7f08001e;
	public static final int account_margin_13 = 0x7f08001f;
	public static final int account_margin_10 = 0x7f080020;
	public static final int account_margin_6 = 0x7f080021;
	public static final int account_margin_5 = 0x7f080022;
	public static final int account_margin_3 = 0x7f080023;
	
	/**
	 * account_padding_10 (0x7f080026) is listed before account_padding_15 (0x7f080025). The
	 * values, not the lines, decide which resource each name reaches, so moving lines changes
	 * nothing but editing a value does.
	 */
	public static final int account_padding_30 = 0x7f080024;
	public static final int account_padding_10 = 0x7f080026;
	public static final int account_padding_15 = 0x7f080025;
	public static final int account_padding_8 = 0x7f080027;
	public static final int account_padding_5 = 0x7f080028;
	public static final int account_padding_3 = 0x7f080029;
	
	public static final int account_list_item_height = 0x7f080015;
	
	/**
	 * These ten fields jump to the 0x7f08004e to 0x7f080057 range in no value order, and the
	 * fields just below drop back to 0x7f08002a. Because values are scattered like this, a new
	 * value can only be checked for a clash against the whole class, not just its neighbours.
	 */
	public static final int ht_member_ship_gv_item = 0x7f080054;
	public static final int ht_setting = 0x7f080053;
	public static final int ht_magazine_category_list_item_image = 0x7f080051;
	public static final int wt_magazine_category_list_item_image = 0x7f080052;
	public static final int ht_base_account_list_item = 0x7f080050;
	public static final int ht_base_toolbar = 0x7f08004f;
	public static final int online_news_nav_view_edit_button_width = 0x7f08004e;
	public static final int ht_base_viewflow = 0x7f080055;
	public static final int ht_magazine_subject_item_top_img = 0x7f080056;
	public static final int ht_magazine_subject_item_big_img = 0x7f080057;
	
	/**
	 * In each list_item_task_img width and height pair the width takes the lower value, for
	 * example 0x7f08002e for _width_large and 0x7f08002f for _height_large;
	 * list_item_task_img_height at 0x7f08002d lands just after width_135 at 0x7f08002c.
	 */
	public static final int list_item_task_img_height = 0x7f08002d;
	public static final int list_item_task_img_width = 0x7f08002b;
	public static final int list_item_task_img_width_135 = 0x7f08002c;
	public static final int prefered_button_width = 0x7f08002a;
	public static final int list_item_task_img_height_large = 0x7f08002f;
	public static final int list_item_task_img_width_large = 0x7f08002e;
	public static final int list_item_task_img_height_xlarge = 0x7f080031;
	public static final int list_item_task_img_width_xlarge = 0x7f080030;

	public static final int list_item_task_img_height_normal = 0x7f080033;
	public static final int list_item_task_img_width_normal = 0x7f080032;
	
	/**
	 * main_button_type_qvga (0x7f080038) is listed before main_button_type_hvga (0x7f080037), and
	 * the two list_item_ fonts below hold 0x7f080034 and 0x7f080035, the values just under
	 * main_button_type.
	 */
	public static final int main_button_type = 0x7f080036;
	public static final int main_button_type_qvga = 0x7f080038;
	public static final int main_button_type_hvga = 0x7f080037;
	
	public static final int list_item_title_font = 0x7f080034;
	public static final int list_item_info_font = 0x7f080035;

	public static final int list_item_task_img_width_small = 0x7f080039;
	public static final int list_item_task_img_height_small = 0x7f08003a;
	
	/**
	 * From here to mag_order_img_h the values run in listing order, 0x7f08003b up to 0x7f080045;
	 * wherever a _w field has a matching _h field, the _w is one lower.
	 */
	public static final int mag_cell_img_w = 0x7f08003b;
	public static final int mag_cell_img_h = 0x7f08003c;
	public static final int paper_cell_img_w = 0x7f08003d;
	public static final int paper_cell_img_h = 0x7f08003e;
	
	public static final int mag_info_img_w = 0x7f08003f;
	public static final int mag_info_img_h = 0x7f080040;
	public static final int mag_info_img_bg_w = 0x7f080041;
	
	public static final int mag_read_content_img_w = 0x7f080042;
	public static final int mag_read_content_img_h = 0x7f080043;
	
	public static final int mag_order_img_w = 0x7f080044;
	public static final int mag_order_img_h = 0x7f080045;
	
	// 自定义图文频道尺寸
	public static final int custom_online_news_channel_label_textsize = 0x7f080046;
	/**
	 * The custom_online_news_channel_ fields run from 0x7f080046 to 0x7f08004d in listing order
	 * and end one below online_news_nav_view_edit_button_width at 0x7f08004e.
	 */
	public static final int custom_online_news_channel_label_margin_left = 0x7f080047;
	public static final int custom_online_news_channel_label_margin_top = 0x7f080048;
	public static final int custom_online_news_channel_label_margin_bottom = 0x7f080049;
	public static final int custom_online_news_channel_item_width = 0x7f08004a;
	public static final int custom_online_news_channel_item_height = 0x7f08004b;
	public static final int custom_online_news_channel_item_textsize = 0x7f08004c;
	public static final int custom_online_news_channel_vertical_space = 0x7f08004d;
	
	/**
	 * The lowest values in the class, 0x7f080000 to 0x7f080002, are declared here in the middle,
	 * so header_footer_left_right_padding at 0x7f080003 is first in the list but not first by
	 * value.
	 */
	public static final int indicator_right_padding = 0x7f080000;
	public static final int indicator_corner_radius = 0x7f080001;
	public static final int indicator_internal_padding = 0x7f080002;
	
	/**
	 * These three values run downward, 0x7f08009c, 0x7f08009b, 0x7f08009a, and the order fields
	 * below climb again from 0x7f080096 to 0x7f080099.
	 */
	public static final int ts_online_read_list_item_subtitle = 0x7f08009c;
	public static final int ts_online_read_list_item_title = 0x7f08009b;
	public static final int ts_bottomer_name = 0x7f08009a;
	public static final int ts_online_read_order_title = 0x7f080096;
	public static final int ts_online_read_order_price = 0x7f080097;
	public static final int ts_online_read_order_info = 0x7f080098;
	public static final int ts_online_read_order_special_member_info = 0x7f080099;
	
	public static final int ts_mag_subject_item_title = 0x7f080094;
	public static final int ts_mag_subject_item_subtitle = 0x7f080095;
	
	/**
	 * These two hold the highest values in the class, 0x7f08009d and 0x7f08009e.
	 */
	public static final int default_circle_indicator_radius = 0x7f08009d;
	public static final int default_circle_indicator_stroke_width = 0x7f08009e;
	
	/**
	 * The fields from here to ts_account_special_member_permission hold values between 0x7f08006a
	 * and 0x7f080093 in no set order. Several of them, such as ts_comment_list_item_user_name at
	 * 0x7f08007e, fill gaps in the run that starts at ts_base_head_title.
	 */
	public static final int ts_seting_title = 0x7f080093;
	public static final int ts_member_ship_price = 0x7f080090;
	public static final int ts_account_manager = 0x7f08008f;
	public static final int ts_member_ship_gv_item_title = 0x7f080091;
	public static final int ts_member_ship_gv_item_subtitle = 0x7f080092;
	public static final int ts_account_manager_text = 0x7f08008d;
	public static final int ts_base_account_info = 0x7f08008e;
	
	public static final int ts_mine_mymagazine_base_tab_title = 0x7f080082;
	public static final int ts_comment_list_item_user_name = 0x7f08007e;
	public static final int ts_mine_mymagazine_base_list_item_text = 0x7f080083;
	public static final int ts_account_subfield_title = 0x7f080087;
	public static final int ts_about_info = 0x7f080085;
	public static final int ts_account_member = 0x7f080088;
	public static final int ts_account_special_member_price = 0x7f08008c;
	
	public static final int ts_magazine_category_list_item_title = 0x7f080071;
	public static final int ts_online_news_list_item_date = 0x7f08006a;
	public static final int ts_magazine_category_list_item_info = 0x7f080072;
	
	public static final int ts_account_special_member_permission = 0x7f08008b;
	
	/**
	 * From here to the end the values climb with the listing, from 0x7f080058 to 0x7f08008a. Where
	 * a step skips a value, as from 0x7f080069 to 0x7f08006b, the missing ID belongs to a field
	 * declared earlier, in that case ts_online_news_list_item_date.
	 */
	public static final int ts_base_head_title = 0x7f080058;
	public static final int ts_base_head_sub_title = 0x7f080059;
	public static final int ts_base_navview_tab_title = 0x7f08005a;
	public static final int ts_base_navview_tab_title_selected = 0x7f08005b;
	public static final int ts_base_navview_tab_title_unselected = 0x7f08005c;
	public static final int ts_base_viewflow_item_cover_label_title = 0x7f08005d;
	public static final int ts_base_toolbar_item_text = 0x7f08005e;
	public static final int ts_base_bt_big_text = 0x7f08005f;
	public static final int ts_base_bt_small_text = 0x7f080060;
	public static final int ts_base_music_bar_song_name = 0x7f080061;
	public static final int ts_base_music_bar_singer = 0x7f080062;
	public static final int ts_base_music_bar_loading = 0x7f080063;
	public static final int ts_base_comment_bar_input = 0x7f080064;
	public static final int ts_base_comment_bar_comment_number = 0x7f080065;
	public static final int ts_base_notification_bar_title = 0x7f080066;
	public static final int ts_base_notification_bar_subtitle = 0x7f080067;
	public static final int ts_online_news_list_item_title = 0x7f080068;
	public static final int ts_online_news_list_item_subtitle = 0x7f080069;
	public static final int ts_online_news_reader_relnews_title = 0x7f08006b;
	public static final int ts_online_news_reader_topcomment_title = 0x7f08006c;
	public static final int ts_online_news_reader_big_news_title = 0x7f08006d;
	public static final int ts_magazine_subject_grid_item_title = 0x7f08006e;
	public static final int ts_magazine_subject_grid_item_subtitle = 0x7f08006f;
	public static final int ts_magazine_category_search_bar_text = 0x7f080070;
	public static final int ts_magazine_ordered_list_item_title = 0x7f080073;
	public static final int ts_magazine_ordered_list_item_info = 0x7f080074;
	public static final int ts_magazine_ordered_list_item_label = 0x7f080075;
	public static final int ts_magazine_info_cell_content = 0x7f080076;
	public static final int ts_magazine_info_cell_update_time = 0x7f080077;
	public static final int ts_magazine_info_cell_price = 0x7f080078;
	public static final int ts_magazine_info_list_item_title = 0x7f080079;
	public static final int ts_magazine_info_list_item_info = 0x7f08007a;
	public static final int ts_music_fullscreen_song_order_info_left = 0x7f08007b;
	public static final int ts_music_fullscreen_song_order_info_right = 0x7f08007c;
	public static final int ts_music_fullscreen_song_order_info_list = 0x7f08007d;
	public static final int ts_comment_list_item_content = 0x7f08007f;
	public static final int ts_comment_list_item_date_time = 0x7f080080;
	public static final int ts_comment_list_item_setting_type = 0x7f080081;
	public static final int ts_mine_mymagazine_classify_list_item_number = 0x7f080084;
	public static final int ts_about_info_gprs = 0x7f080086;
	public static final int ts_account_mbe = 0x7f080089;
	public static final int ts_account_weibo = 0x7f08008a;

}
