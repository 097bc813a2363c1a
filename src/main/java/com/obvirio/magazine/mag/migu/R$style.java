/*
 * Maps style resource names to int IDs, one public static final int each, with values from
 * 0x7f0a0000 to 0x7f0a0021 and no two alike. Listing order follows value order except for one
 * swapped pair.
 */
package com.obvirio.magazine.mag.migu;

/**
 * No constructor is declared, so Java supplies a public one; every field is static, so code reads
 * them through the class name.
 */
public final class R$style {
    public static final int AppBaseTheme = 0x7f0a0000;
    public static final int AppTheme = 0x7f0a0001;
    public static final int custom_online_news_channel_label = 0x7f0a0002;
    public static final int Theme_Magazine = 0x7f0a0003;
    public static final int Style_ListView = 0x7f0a0004;
    public static final int CustomListView = 0x7f0a0005;
    public static final int CustomEditTextStyle = 0x7f0a0006;
    public static final int foreadProgressBar = 0x7f0a0007;
    public static final int CustomCheckBox = 0x7f0a0008;
    public static final int content_text1 = 0x7f0a0009;
    public static final int firsttip_btn_text = 0x7f0a000a;
    public static final int ListViewStyle = 0x7f0a000b;
    public static final int MusicFullscreenOrderPageLeftTextView = 0x7f0a000c;
    public static final int MusicFullscreenOrderPageRightTextView = 0x7f0a000d;
    public static final int MusicFullscreenOrderPageBuyButton = 0x7f0a000e;
    public static final int Theme_PageIndicatorDefaults = 0x7f0a000f;
    public static final int Widget = 0x7f0a0010;
    public static final int Widget_TabPageIndicator = 0x7f0a0011;
    public static final int TextAppearance_TabPageIndicator = 0x7f0a0012;
    public static final int Widget_IconPageIndicator = 0x7f0a0013;
    /**
     * bt_base_red_big is listed first but holds 0x7f0a0015, one above bt_base_red_small at
     * 0x7f0a0014; the value, not the line, picks the style.
     */
    public static final int bt_base_red_big = 0x7f0a0015;
    public static final int bt_base_red_small = 0x7f0a0014;
    public static final int bt_base_green_small = 0x7f0a0016;
    public static final int bt_base_green_big = 0x7f0a0017;
    public static final int bt_base_blue_small = 0x7f0a0018;
    public static final int bt_base_grey_small = 0x7f0a0019;
    public static final int customDialog = 0x7f0a001a;
    public static final int customTvBigImgScanActivity = 0x7f0a001b;
    public static final int textAppearanceDialogWindowTitle = 0x7f0a001c;
    /**
     * CustomDialog and customDialog above are separate fields, 0x7f0a001d and 0x7f0a001a, because
     * Java names are case-sensitive, so a caller that writes the wrong case gets the other style.
     */
    public static final int CustomDialog = 0x7f0a001d;
    public static final int btn_dialog = 0x7f0a001e;
    public static final int animationDialog = 0x7f0a001f;
    public static final int dialogWindowTitle = 0x7f0a0020;
    public static final int popwindow_anim_style = 0x7f0a0021;

}
