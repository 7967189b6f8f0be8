package com.didi.sdk.store;

public final class R {

    private R() {
    }

    public static final class layout {
        public static final int notification_action = 2131493012;
        public static final int notification_action_tombstone = 2131493013;
        public static final int notification_media_action = 2131493014;
        public static final int notification_media_cancel_action = 2131493015;
        public static final int notification_template_big_media = 2131493016;
        public static final int notification_template_big_media_custom = 2131493017;
        public static final int notification_template_big_media_narrow = 2131493018;
        public static final int notification_template_big_media_narrow_custom = 2131493019;
        public static final int notification_template_custom_big = 2131493020;
        public static final int notification_template_icon_group = 2131493021;
        public static final int notification_template_lines_media = 2131493022;
        public static final int notification_template_media = 2131493023;
        public static final int notification_template_media_custom = 2131493024;
        public static final int notification_template_part_chronometer = 2131493025;
        public static final int notification_template_part_time = 2131493026;

        private layout() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, 2130968816, R.attr.fontWeight, 2130969232};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361816;

        private integer() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131690334;

        private string() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165376;
        public static final int compat_button_inset_vertical_material = 2131165377;
        public static final int compat_button_padding_horizontal_material = 2131165378;
        public static final int compat_button_padding_vertical_material = 2131165379;
        public static final int compat_control_corner_material = 2131165380;
        public static final int notification_action_icon_size = 2131165673;
        public static final int notification_action_text_size = 2131165674;
        public static final int notification_big_circle_margin = 2131165675;
        public static final int notification_content_margin_start = 2131165676;
        public static final int notification_large_icon_height = 2131165677;
        public static final int notification_large_icon_width = 2131165678;
        public static final int notification_main_column_padding_top = 2131165679;
        public static final int notification_media_narrow_margin = 2131165680;
        public static final int notification_right_icon_size = 2131165681;
        public static final int notification_right_side_padding_top = 2131165682;
        public static final int notification_small_icon_background_padding = 2131165683;
        public static final int notification_small_icon_size_as_large = 2131165684;
        public static final int notification_subtext_size = 2131165685;
        public static final int notification_top_pad = 2131165686;
        public static final int notification_top_pad_large_text = 2131165687;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131100008;
        public static final int notification_icon_bg_color = 2131100009;
        public static final int notification_material_background_media_default_color = 2131100010;
        public static final int primary_text_default_material_dark = 2131100077;
        public static final int ripple_material_light = 2131100089;
        public static final int secondary_text_default_material_dark = 2131100107;
        public static final int secondary_text_default_material_light = 2131100108;

        private color() {
        }
    }

    public static final class attr {
        public static final int font = 2130968807;
        public static final int fontProviderAuthority = 2130968809;
        public static final int fontProviderCerts = 2130968810;
        public static final int fontProviderFetchStrategy = 2130968811;
        public static final int fontProviderFetchTimeout = 2130968812;
        public static final int fontProviderPackage = 2130968813;
        public static final int fontProviderQuery = 2130968814;
        public static final int fontStyle = 2130968815;
        public static final int fontWeight = 2130968817;

        private attr() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296273;
        public static final int action_divider = 2131296275;
        public static final int action_image = 2131296276;
        public static final int action_text = 2131296282;
        public static final int actions = 2131296283;
        public static final int async = 2131296301;
        public static final int blocking = 2131296311;
        public static final int chronometer = 2131296402;
        public static final int end_padder = 2131296510;
        public static final int forever = 2131296552;
        public static final int icon = 2131296644;
        public static final int icon_group = 2131296645;
        public static final int info = 2131296679;
        public static final int italic = 2131296683;
        public static final int line1 = 2131296751;
        public static final int line3 = 2131296753;
        public static final int normal = 2131296848;
        public static final int notification_background = 2131296849;
        public static final int notification_main_column = 2131296850;
        public static final int notification_main_column_container = 2131296851;
        public static final int right_icon = 2131296925;
        public static final int right_side = 2131296926;
        public static final int status_bar_latest_event_content = 2131297032;
        public static final int text = 2131297060;
        public static final int text2 = 2131297061;
        public static final int time = 2131297090;
        public static final int title = 2131297095;
        public static final int action0 = 2131296264;
        public static final int media_actions = 2131296834;
        public static final int cancel_action = 2131296368;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231072;
        public static final int notification_bg = 2131231073;
        public static final int notification_bg_low = 2131231074;
        public static final int notification_bg_low_normal = 2131231075;
        public static final int notification_bg_low_pressed = 2131231076;
        public static final int notification_bg_normal = 2131231077;
        public static final int notification_bg_normal_pressed = 2131231078;
        public static final int notification_icon_background = 2131231079;
        public static final int notification_template_icon_bg = 2131231080;
        public static final int notification_template_icon_low_bg = 2131231081;
        public static final int notification_tile_bg = 2131231082;
        public static final int notify_panel_notification_icon_bg = 2131231083;

        private drawable() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755327;
        public static final int TextAppearance_Compat_Notification_Info = 2131755328;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755329;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755330;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755331;
        public static final int TextAppearance_Compat_Notification_Media = 2131755332;
        public static final int TextAppearance_Compat_Notification_Time = 2131755333;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755334;
        public static final int TextAppearance_Compat_Notification_Title = 2131755335;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755336;
        public static final int Widget_Compat_NotificationActionContainer = 2131755509;
        public static final int Widget_Compat_NotificationActionText = 2131755510;

        private style() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }
}
