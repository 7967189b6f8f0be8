package com.didichuxing.omega.nc;

public final class R
{
	private R() {}

	public static final class string
	{
		private string() {}

		public static final int status_bar_notification_info_overflow = 0x7f0f035e;
	}

	public static final class drawable
	{
		private drawable() {}

		public static final int notification_action_background = 0x7f080160;
		public static final int notification_bg = 0x7f080161;
		public static final int notification_bg_low = 0x7f080162;
		public static final int notification_bg_low_normal = 0x7f080163;
		public static final int notification_bg_low_pressed = 0x7f080164;
		public static final int notification_bg_normal = 0x7f080165;
		public static final int notification_bg_normal_pressed = 0x7f080166;
		public static final int notification_icon_background = 0x7f080167;
		public static final int notification_template_icon_bg = 0x7f080168;
		public static final int notification_template_icon_low_bg = 0x7f080169;
		public static final int notification_tile_bg = 0x7f08016a;
		public static final int notify_panel_notification_icon_bg = 0x7f08016b;
	}

	public static final class id
	{
		private id() {}

		public static final int action0 = 0x7f090008;
		public static final int action_container = 0x7f090011;
		public static final int action_divider = 0x7f090013;
		public static final int action_image = 0x7f090014;
		public static final int action_text = 0x7f09001a;
		public static final int actions = 0x7f09001b;
		public static final int async = 0x7f09002d;
		public static final int blocking = 0x7f090037;
		public static final int cancel_action = 0x7f090070;
		public static final int chronometer = 0x7f090092;
		public static final int end_padder = 0x7f0900fe;
		public static final int forever = 0x7f090128;
		public static final int icon = 0x7f090184;
		public static final int icon_group = 0x7f090185;
		public static final int info = 0x7f0901a7;
		public static final int italic = 0x7f0901ab;
		public static final int line1 = 0x7f0901ef;
		public static final int line3 = 0x7f0901f1;
		public static final int media_actions = 0x7f090242;
		public static final int normal = 0x7f090250;
		public static final int notification_background = 0x7f090251;
		public static final int notification_main_column = 0x7f090252;
		public static final int notification_main_column_container = 0x7f090253;
		public static final int right_icon = 0x7f09029d;
		public static final int right_side = 0x7f09029e;
		public static final int status_bar_latest_event_content = 0x7f090308;
		public static final int text = 0x7f090324;
		public static final int text2 = 0x7f090325;
		public static final int time = 0x7f090342;
		public static final int title = 0x7f090347;
	}

	public static final class layout
	{
		private layout() {}

		public static final int notification_action = 0x7f0c0094;
		public static final int notification_action_tombstone = 0x7f0c0095;
		public static final int notification_media_action = 0x7f0c0096;
		public static final int notification_media_cancel_action = 0x7f0c0097;
		public static final int notification_template_big_media = 0x7f0c0098;
		public static final int notification_template_big_media_custom = 0x7f0c0099;
		public static final int notification_template_big_media_narrow = 0x7f0c009a;
		public static final int notification_template_big_media_narrow_custom = 0x7f0c009b;
		public static final int notification_template_custom_big = 0x7f0c009c;
		public static final int notification_template_icon_group = 0x7f0c009d;
		public static final int notification_template_lines_media = 0x7f0c009e;
		public static final int notification_template_media = 0x7f0c009f;
		public static final int notification_template_media_custom = 0x7f0c00a0;
		public static final int notification_template_part_chronometer = 0x7f0c00a1;
		public static final int notification_template_part_time = 0x7f0c00a2;
	}

	public static final class integer
	{
		private integer() {}

		public static final int cancel_button_image_alpha = 0x7f0a0004;
		public static final int status_bar_notification_info_maxnum = 0x7f0a0018;
	}

	public static final class dimen
	{
		private dimen() {}

		public static final int compat_button_inset_horizontal_material = 0x7f0700c0;
		public static final int compat_button_inset_vertical_material = 0x7f0700c1;
		public static final int compat_button_padding_horizontal_material = 0x7f0700c2;
		public static final int compat_button_padding_vertical_material = 0x7f0700c3;
		public static final int compat_control_corner_material = 0x7f0700c4;
		public static final int notification_action_icon_size = 0x7f0701e9;
		public static final int notification_action_text_size = 0x7f0701ea;
		public static final int notification_big_circle_margin = 0x7f0701eb;
		public static final int notification_content_margin_start = 0x7f0701ec;
		public static final int notification_large_icon_height = 0x7f0701ed;
		public static final int notification_large_icon_width = 0x7f0701ee;
		public static final int notification_main_column_padding_top = 0x7f0701ef;
		public static final int notification_media_narrow_margin = 0x7f0701f0;
		public static final int notification_right_icon_size = 0x7f0701f1;
		public static final int notification_right_side_padding_top = 0x7f0701f2;
		public static final int notification_small_icon_background_padding = 0x7f0701f3;
		public static final int notification_small_icon_size_as_large = 0x7f0701f4;
		public static final int notification_subtext_size = 0x7f0701f5;
		public static final int notification_top_pad = 0x7f0701f6;
		public static final int notification_top_pad_large_text = 0x7f0701f7;
	}

	public static final class color
	{
		private color() {}

		public static final int notification_action_color_filter = 0x7f060168;
		public static final int notification_icon_bg_color = 0x7f060169;
		public static final int notification_material_background_media_default_color = 0x7f06016a;
		public static final int primary_text_default_material_dark = 0x7f0601ad;
		public static final int ripple_material_light = 0x7f0601b9;
		public static final int secondary_text_default_material_dark = 0x7f0601cb;
		public static final int secondary_text_default_material_light = 0x7f0601cc;
	}

	public static final class bool
	{
		private bool() {}

		public static final int abc_action_bar_embed_tabs = 0x7f050000;
	}

	public static final class attr
	{
		private attr() {}

		public static final int font = 0x7f0400e7;
		public static final int fontProviderAuthority = 0x7f0400e9;
		public static final int fontProviderCerts = 0x7f0400ea;
		public static final int fontProviderFetchStrategy = 0x7f0400eb;
		public static final int fontProviderFetchTimeout = 0x7f0400ec;
		public static final int fontProviderPackage = 0x7f0400ed;
		public static final int fontProviderQuery = 0x7f0400ee;
		public static final int fontStyle = 0x7f0400ef;
		public static final int fontWeight = 0x7f0400f1;
	}

	public static final class style
	{
		private style() {}

		public static final int TextAppearance_Compat_Notification = 0x7f10013f;
		public static final int TextAppearance_Compat_Notification_Info = 0x7f100140;
		public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f100141;
		public static final int TextAppearance_Compat_Notification_Line2 = 0x7f100142;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f100143;
		public static final int TextAppearance_Compat_Notification_Media = 0x7f100144;
		public static final int TextAppearance_Compat_Notification_Time = 0x7f100145;
		public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f100146;
		public static final int TextAppearance_Compat_Notification_Title = 0x7f100147;
		public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f100148;
		public static final int Widget_Compat_NotificationActionContainer = 0x7f1001f5;
		public static final int Widget_Compat_NotificationActionText = 0x7f1001f6;
	}

	public static final class styleable
	{
		private styleable() {}

		public static final int[] FontFamily = {
			  0x7f0400e9, 0x7f0400ea, 0x7f0400eb, 0x7f0400ec, 0x7f0400ed, 0x7f0400ee
		};
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int[] FontFamilyFont = {
			  0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0400e7, 0x7f0400ef,
			  0x7f0400f0, 0x7f0400f1, 0x7f040290
		};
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
	}
}
