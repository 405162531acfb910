package com.landarix.feiji;

public final class AppResourceIds {

    public static final class Colors {

        public static final int notification_action_color_filter = 0x7f040050;
        public static final int notification_icon_bg_color = 0x7f040051;
        public static final int ripple_material_light = 0x7f04005c;
        public static final int secondary_text_default_material_light = 0x7f04005e;
    }

    public static final class Dimens {

        public static final int compat_button_inset_horizontal_material = 0x7f050053;
        public static final int compat_button_inset_vertical_material = 0x7f050054;
        public static final int compat_button_padding_horizontal_material = 0x7f050055;
        public static final int compat_button_padding_vertical_material = 0x7f050056;
        public static final int compat_control_corner_material = 0x7f050057;
        public static final int notification_action_icon_size = 0x7f050061;
        public static final int notification_action_text_size = 0x7f050062;
        public static final int notification_big_circle_margin = 0x7f050063;
        public static final int notification_content_margin_start = 0x7f050064;
        public static final int notification_large_icon_height = 0x7f050065;
        public static final int notification_large_icon_width = 0x7f050066;
        public static final int notification_main_column_padding_top = 0x7f050067;
        public static final int notification_media_narrow_margin = 0x7f050068;
        public static final int notification_right_icon_size = 0x7f050069;
        public static final int notification_right_side_padding_top = 0x7f05006a;
        public static final int notification_small_icon_background_padding = 0x7f05006b;
        public static final int notification_small_icon_size_as_large = 0x7f05006c;
        public static final int notification_subtext_size = 0x7f05006d;
        public static final int notification_top_pad = 0x7f05006e;
        public static final int notification_top_pad_large_text = 0x7f05006f;
    }

    public static final class Drawables {

        public static final int notification_action_background = 0x7f060062;
        public static final int notification_bg = 0x7f060063;
        public static final int notification_bg_low = 0x7f060064;
        public static final int notification_bg_low_normal = 0x7f060065;
        public static final int notification_bg_low_pressed = 0x7f060066;
        public static final int notification_bg_normal = 0x7f060067;
        public static final int notification_bg_normal_pressed = 0x7f060068;
        public static final int notification_icon_background = 0x7f060069;
        public static final int notification_template_icon_bg = 0x7f06006a;
        public static final int notification_template_icon_low_bg = 0x7f06006b;
        public static final int notification_tile_bg = 0x7f06006c;
        public static final int notify_panel_notification_icon_bg = 0x7f06006d;
    }

    public static final class ViewIds {

        public static final int action_container = 0x7f07000e;
        public static final int action_divider = 0x7f070010;
        public static final int action_image = 0x7f070011;
        public static final int action_text = 0x7f070017;
        public static final int actions = 0x7f070018;
        public static final int async = 0x7f07002e;
        public static final int blocking = 0x7f070030;
        public static final int chronometer = 0x7f070037;
        public static final int forever = 0x7f070045;
        public static final int icon = 0x7f070048;
        public static final int icon_group = 0x7f070049;
        public static final int info = 0x7f07004d;
        public static final int italic = 0x7f07004e;
        public static final int line1 = 0x7f070050;
        public static final int line3 = 0x7f070051;
        public static final int normal = 0x7f070060;
        public static final int notification_background = 0x7f070061;
        public static final int notification_main_column = 0x7f070062;
        public static final int notification_main_column_container = 0x7f070063;
        public static final int right_icon = 0x7f070068;
        public static final int right_side = 0x7f070069;
        public static final int text = 0x7f070087;
        public static final int text2 = 0x7f070088;
        public static final int time = 0x7f07008b;
        public static final int title = 0x7f07008c;
    }

    public static final class Strings {

        public static final int status_bar_notification_info_overflow = 0x7f0c0044;
    }

    public static final class Integers {

        public static final int status_bar_notification_info_maxnum = 0x7f080004;
    }

    public static final class NotificationIds {

        public static final int notification_action = 0x7f09001f;
        public static final int notification_action_tombstone = 0x7f090020;
        public static final int notification_template_custom_big = 0x7f090027;
        public static final int notification_template_icon_group = 0x7f090028;
        public static final int notification_template_part_chronometer = 0x7f09002c;
        public static final int notification_template_part_time = 0x7f09002d;
    }

    public static final class Styleable {

        public static final int[] FontFamily = {
                0x7f020071, 0x7f020072, 0x7f020073, 0x7f020074, 0x7f020075,
                0x7f020076
        };
        public static final int FontFamilyFont_font = 0x00000000;
        public static final int FontFamilyFont_fontStyle = 0x00000001;
        public static final int FontFamilyFont_fontWeight = 0x00000002;
        public static final int[] FontFamilyFont = {
                0x7f02006f, 0x7f020077, 0x7f020078
        };
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;
    }
}
