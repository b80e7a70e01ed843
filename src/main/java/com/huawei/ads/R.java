package com.huawei.ads;

public final class R {

    public static final class attr {

        public static final int alpha = 2130772195;

        public static final int font = 2130772213;

        public static final int fontProviderAuthority = 2130772206;

        public static final int fontProviderCerts = 2130772209;

        public static final int fontProviderFetchStrategy = 2130772210;

        public static final int fontProviderFetchTimeout = 2130772211;

        public static final int fontProviderPackage = 2130772207;

        public static final int fontProviderQuery = 2130772208;

        public static final int fontStyle = 2130772212;

        public static final int fontWeight = 2130772214;
    }

    public static final class color {

        public static final int notification_action_color_filter = 2131492864;

        public static final int notification_icon_bg_color = 2131492985;

        public static final int notification_material_background_media_default_color = 2131492986;

        public static final int primary_text_default_material_dark = 2131493006;

        public static final int ripple_material_light = 2131493013;

        public static final int secondary_text_default_material_dark = 2131493019;

        public static final int secondary_text_default_material_light = 2131493020;
    }

    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 2131296335;

        public static final int compat_button_inset_vertical_material = 2131296336;

        public static final int compat_button_padding_horizontal_material = 2131296337;

        public static final int compat_button_padding_vertical_material = 2131296338;

        public static final int compat_control_corner_material = 2131296339;

        public static final int notification_action_icon_size = 2131296356;

        public static final int notification_action_text_size = 2131296357;

        public static final int notification_big_circle_margin = 2131296358;

        public static final int notification_content_margin_start = 2131296274;

        public static final int notification_large_icon_height = 2131296359;

        public static final int notification_large_icon_width = 2131296360;

        public static final int notification_main_column_padding_top = 2131296275;

        public static final int notification_media_narrow_margin = 2131296276;

        public static final int notification_right_icon_size = 2131296361;

        public static final int notification_right_side_padding_top = 2131296272;

        public static final int notification_small_icon_background_padding = 2131296362;

        public static final int notification_small_icon_size_as_large = 2131296363;

        public static final int notification_subtext_size = 2131296364;

        public static final int notification_top_pad = 2131296365;

        public static final int notification_top_pad_large_text = 2131296366;
    }

    public static final class drawable {

        public static final int notification_action_background = 2130837617;

        public static final int notification_bg = 2130837618;

        public static final int notification_bg_low = 2130837619;

        public static final int notification_bg_low_normal = 2130837620;

        public static final int notification_bg_low_pressed = 2130837621;

        public static final int notification_bg_normal = 2130837622;

        public static final int notification_bg_normal_pressed = 2130837623;

        public static final int notification_icon_background = 2130837624;

        public static final int notification_template_icon_bg = 2130837652;

        public static final int notification_template_icon_low_bg = 2130837653;

        public static final int notification_tile_bg = 2130837625;

        public static final int notify_panel_notification_icon_bg = 2130837626;
    }

    public static final class id {

        public static final int action0 = 2131624244;

        public static final int action_container = 2131624241;

        public static final int action_divider = 2131624248;

        public static final int action_image = 2131624242;

        public static final int action_text = 2131624243;

        public static final int actions = 2131624256;

        public static final int async = 2131623989;

        public static final int blocking = 2131623990;

        public static final int bottom = 2131623951;

        public static final int cancel_action = 2131624245;

        public static final int chronometer = 2131624253;

        public static final int end = 2131623952;

        public static final int end_padder = 2131624259;

        public static final int forever = 2131623991;

        public static final int icon = 2131624015;

        public static final int icon_group = 2131624257;

        public static final int info = 2131624254;

        public static final int italic = 2131623992;

        public static final int left = 2131623953;

        public static final int line1 = 2131623942;

        public static final int line3 = 2131623943;

        public static final int media_actions = 2131624247;

        public static final int none = 2131623970;

        public static final int normal = 2131623973;

        public static final int notification_background = 2131624255;

        public static final int notification_main_column = 2131624250;

        public static final int notification_main_column_container = 2131624249;

        public static final int right = 2131623954;

        public static final int right_icon = 2131624258;

        public static final int right_side = 2131624251;

        public static final int start = 2131623955;

        public static final int status_bar_latest_event_content = 2131624246;

        public static final int text = 2131623947;

        public static final int text2 = 2131623948;

        public static final int time = 2131624252;

        public static final int title = 2131623949;

        public static final int top = 2131623956;
    }

    public static final class integer {

        public static final int cancel_button_image_alpha = 2131689474;

        public static final int status_bar_notification_info_maxnum = 2131689476;
    }

    public static final class layout {

        public static final int notification_action = 2130968649;

        public static final int notification_action_tombstone = 2130968650;

        public static final int notification_media_action = 2130968651;

        public static final int notification_media_cancel_action = 2130968652;

        public static final int notification_template_big_media = 2130968653;

        public static final int notification_template_big_media_custom = 2130968654;

        public static final int notification_template_big_media_narrow = 2130968655;

        public static final int notification_template_big_media_narrow_custom = 2130968656;

        public static final int notification_template_custom_big = 2130968657;

        public static final int notification_template_icon_group = 2130968658;

        public static final int notification_template_lines_media = 2130968659;

        public static final int notification_template_media = 2130968660;

        public static final int notification_template_media_custom = 2130968661;

        public static final int notification_template_part_chronometer = 2130968662;

        public static final int notification_template_part_time = 2130968663;
    }

    public static final class string {

        public static final int status_bar_notification_info_overflow = 2131230740;

        public static final int identifier_hiad_str_2 = 2131230775;

        public static final int identifier_hiad_str_3 = 2131230776;
    }

    public static final class style {

        public static final int TextAppearance_Compat_Notification = 2131361932;

        public static final int TextAppearance_Compat_Notification_Info = 2131361933;

        public static final int TextAppearance_Compat_Notification_Info_Media = 2131361934;

        public static final int TextAppearance_Compat_Notification_Media = 2131361935;

        public static final int TextAppearance_Compat_Notification_Time = 2131361936;

        public static final int TextAppearance_Compat_Notification_Time_Media = 2131361937;

        public static final int TextAppearance_Compat_Notification_Title = 2131361938;

        public static final int TextAppearance_Compat_Notification_Title_Media = 2131361939;

        public static final int Widget_Compat_NotificationActionContainer = 2131361940;

        public static final int Widget_Compat_NotificationActionText = 2131361941;

        public static final int TextAppearance_Compat_Notification_Line2 = 2131362059;

        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131362060;
    }

    public static final class styleable {

        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130772195};

        public static final int ColorStateListItem_android_color = 0;

        public static final int ColorStateListItem_android_alpha = 1;

        public static final int ColorStateListItem_alpha = 2;

        public static final int[] FontFamily = new int[]{2130772206, 2130772207, 2130772208, 2130772209, 2130772210,
                2130772211};

        public static final int[] FontFamilyFont = new int[]{2130772212, 2130772213, 2130772214};

        public static final int FontFamilyFont_fontStyle = 0;

        public static final int FontFamilyFont_font = 1;

        public static final int FontFamilyFont_fontWeight = 2;

        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderPackage = 1;

        public static final int FontFamily_fontProviderQuery = 2;

        public static final int FontFamily_fontProviderCerts = 3;

        public static final int FontFamily_fontProviderFetchStrategy = 4;

        public static final int FontFamily_fontProviderFetchTimeout = 5;
    }
}
