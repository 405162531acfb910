/*
 * Groups integer resource ids by kind into nested holder classes. The view ids alias the generated
 * R.id fields. The dimension, color and notification ids are fixed literals.
 */
package com.landarix.feiji;

public final class ResourceIds {
    /**
     * These values are literals, not references to R, so they do not follow the generated R class
     * if its ids change.
     */
    public static final class DimenIds {
        public static final int cancel_button_image_alpha = 2131230722;
        public static final int status_bar_notification_info_maxnum = 2131230724;
    }
    /**
     * Literal ids in ascending order with gaps, like the other literal groups. Each must match the
     * id the build assigned to the resource of that name.
     */
    public static final class ColorIds {
        public static final int notification_action_color_filter = 2130968656;
        public static final int notification_icon_bg_color = 2130968657;
        public static final int notification_material_background_media_default_color = 2130968658;
        public static final int primary_text_default_material_dark = 2130968663;
        public static final int ripple_material_light = 2130968668;
        public static final int secondary_text_default_material_dark = 2130968669;
        public static final int secondary_text_default_material_light = 2130968670;
    }
    /**
     * Each entry mirrors the R.id field of the same name, so these values always equal whatever
     * the build generated.
     */
    public static final class ViewIds {
        public static final int action0 = R.id.action0;
        public static final int action_container = R.id.action_container;
        public static final int action_divider = R.id.action_divider;
        public static final int action_image = R.id.action_image;
        public static final int action_text = R.id.action_text;
        public static final int actions = R.id.actions;
        public static final int async = R.id.async;
        public static final int blocking = R.id.blocking;
        public static final int cancel_action = R.id.cancel_action;
        public static final int chronometer = R.id.chronometer;
        public static final int end_padder = R.id.end_padder;
        public static final int forever = R.id.forever;
        public static final int icon = R.id.icon;
        public static final int icon_group = R.id.icon_group;
        public static final int info = R.id.info;
        public static final int italic = R.id.italic;
        public static final int line1 = R.id.line1;
        public static final int line3 = R.id.line3;
        public static final int media_actions = R.id.media_actions;
        public static final int normal = R.id.normal;
        public static final int notification_background = R.id.notification_background;
        public static final int notification_main_column = R.id.notification_main_column;
        public static final int notification_main_column_container = R.id.notification_main_column_container;
        public static final int right_icon = R.id.right_icon;
        public static final int right_side = R.id.right_side;
        public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
        public static final int text = R.id.text;
        public static final int text2 = R.id.text2;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
    }
    /**
     * Literals, like the dimension and color groups, and kept consecutive here. As static final
     * int constants they are copied into the classes that use them, so changing a value means
     * recompiling those callers.
     */
    public static final class NotificationIds {
        public static final int notification_action = 2131296287;
        public static final int notification_action_tombstone = 2131296288;
        public static final int notification_media_action = 2131296289;
        public static final int notification_media_cancel_action = 2131296290;
        public static final int notification_template_big_media = 2131296291;
        public static final int notification_template_big_media_custom = 2131296292;
        public static final int notification_template_big_media_narrow = 2131296293;
        public static final int notification_template_big_media_narrow_custom = 2131296294;
        public static final int notification_template_custom_big = 2131296295;
        public static final int notification_template_icon_group = 2131296296;
        public static final int notification_template_lines_media = 2131296297;
        public static final int notification_template_media = 2131296298;
        public static final int notification_template_media_custom = 2131296299;
        public static final int notification_template_part_chronometer = 2131296300;
        public static final int notification_template_part_time = 2131296301;
    }
}
