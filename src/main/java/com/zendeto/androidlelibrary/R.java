package com.zendeto.androidlelibrary;

public final class R {
    private R() {}
    public static final class styleable {
        private styleable() {}
        public static final int[] CoordinatorLayout = {
                R.attr.keylines, R.attr.statusBarBackground
        };
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = {
                android.R.attr.layout_gravity,
                R.attr.layout_anchor,
                R.attr.layout_anchorGravity,
                R.attr.layout_behavior,
                R.attr.layout_dodgeInsetEdges,
                R.attr.layout_insetEdge,
                R.attr.layout_keyline
        };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] FontFamily = {
                R.attr.fontProviderAuthority,
                R.attr.fontProviderCerts,
                R.attr.fontProviderFetchStrategy,
                R.attr.fontProviderFetchTimeout,
                R.attr.fontProviderPackage,
                R.attr.fontProviderQuery
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {
                android.R.attr.font,
                android.R.attr.fontWeight,
                android.R.attr.fontStyle,
                R.attr.font,
                R.attr.fontStyle,
                R.attr.fontWeight
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
    public static final class layout {
        private layout() {}
        public static final int activity_home=0x7f0a001d;
        public static final int fragment_home=0x7f0a0045;
        public static final int notification_action=0x7f0a0054;
        public static final int notification_action_tombstone=0x7f0a0055;
        public static final int notification_media_action=0x7f0a0056;
        public static final int notification_media_cancel_action=0x7f0a0057;
        public static final int notification_template_big_media=0x7f0a0058;
        public static final int notification_template_big_media_custom=0x7f0a0059;
        public static final int notification_template_big_media_narrow=0x7f0a005a;
        public static final int notification_template_big_media_narrow_custom=0x7f0a005b;
        public static final int notification_template_custom_big=0x7f0a005c;
        public static final int notification_template_icon_group=0x7f0a005d;
        public static final int notification_template_lines_media=0x7f0a005e;
        public static final int notification_template_media=0x7f0a005f;
        public static final int notification_template_media_custom=0x7f0a0060;
        public static final int notification_template_part_chronometer=0x7f0a0061;
        public static final int notification_template_part_time=0x7f0a0062;
    }
    public static final class string {
        private string() {}
        public static final int action_settings=0x7f0e002a;
        public static final int alert_NO=0x7f0e002c;
        public static final int alert_OK=0x7f0e002d;
        public static final int alert_YES=0x7f0e002e;
        public static final int app_name=0x7f0e002f;
        public static final int hello_world=0x7f0e00f3;
        public static final int location_message=0x7f0e0104;
        public static final int location_services_enable_message=0x7f0e0105;
        public static final int location_title=0x7f0e0106;
        public static final int permissions_message=0x7f0e0135;
        public static final int permissions_title=0x7f0e0136;
        public static final int status_bar_notification_info_overflow=0x7f0e0157;
    }
    public static final class drawable {
        private drawable() {}
        public static final int ic_foreground=0x7f0700f2;
        public static final int ic_launcher=0x7f0700f5;
        public static final int notification_action_background=0x7f070125;
        public static final int notification_bg=0x7f070126;
        public static final int notification_bg_low=0x7f070127;
        public static final int notification_bg_low_normal=0x7f070128;
        public static final int notification_bg_low_pressed=0x7f070129;
        public static final int notification_bg_normal=0x7f07012a;
        public static final int notification_bg_normal_pressed=0x7f07012b;
        public static final int notification_icon_background=0x7f07012c;
        public static final int notification_template_icon_bg=0x7f07012d;
        public static final int notification_template_icon_low_bg=0x7f07012e;
        public static final int notification_tile_bg=0x7f07012f;
        public static final int notify_panel_notification_icon_bg=0x7f070130;
    }
    public static final class dimen {
        private dimen() {}
        public static final int activity_horizontal_margin=0x7f06004b;
        public static final int activity_vertical_margin=0x7f06004c;
        public static final int compat_button_inset_horizontal_material=0x7f060066;
        public static final int compat_button_inset_vertical_material=0x7f060067;
        public static final int compat_button_padding_horizontal_material=0x7f060068;
        public static final int compat_button_padding_vertical_material=0x7f060069;
        public static final int compat_control_corner_material=0x7f06006a;
        public static final int notification_action_icon_size=0x7f06007a;
        public static final int notification_action_text_size=0x7f06007b;
        public static final int notification_big_circle_margin=0x7f06007c;
        public static final int notification_content_margin_start=0x7f06007d;
        public static final int notification_large_icon_height=0x7f06007e;
        public static final int notification_large_icon_width=0x7f06007f;
        public static final int notification_main_column_padding_top=0x7f060080;
        public static final int notification_media_narrow_margin=0x7f060081;
        public static final int notification_right_icon_size=0x7f060082;
        public static final int notification_right_side_padding_top=0x7f060083;
        public static final int notification_small_icon_background_padding=0x7f060084;
        public static final int notification_small_icon_size_as_large=0x7f060085;
        public static final int notification_subtext_size=0x7f060086;
        public static final int notification_top_pad=0x7f060087;
        public static final int notification_top_pad_large_text=0x7f060088;
    }
    public static final class color {
        private color() {}
        public static final int notification_action_color_filter=0x7f050081;
        public static final int notification_icon_bg_color=0x7f050082;
        public static final int notification_material_background_media_default_color=0x7f050083;
        public static final int primary_text_default_material_dark=0x7f05008f;
        public static final int ripple_material_light=0x7f050095;
        public static final int secondary_text_default_material_dark=0x7f05009a;
        public static final int secondary_text_default_material_light=0x7f05009b;
    }
    public static final class bool {
        private bool() {}
        public static final int abc_action_bar_embed_tabs=0x7f040000;
    }
    public static final class menu {
        private menu() {}
        public static final int home=0x7f0b0001;
    }
    public static final class integer {
        private integer() {}
        public static final int cancel_button_image_alpha=0x7f090002;
        public static final int status_bar_notification_info_maxnum=0x7f090006;
    }
    public static final class attr {
        private attr() {}
        public static final int coordinatorLayoutStyle = 0x7f030080;
        public static final int font = 0x7f03009c;
        public static final int fontProviderAuthority = 0x7f03009e;
        public static final int fontProviderCerts = 0x7f03009f;
        public static final int fontProviderFetchStrategy = 0x7f0300a0;
        public static final int fontProviderFetchTimeout = 0x7f0300a1;
        public static final int fontProviderPackage = 0x7f0300a2;
        public static final int fontProviderQuery = 0x7f0300a3;
        public static final int fontStyle = 0x7f0300a4;
        public static final int fontWeight = 0x7f0300a5;
        public static final int keylines = 0x7f0300bc;
        public static final int layout_anchor = 0x7f0300c2;
        public static final int layout_anchorGravity = 0x7f0300c3;
        public static final int layout_behavior = 0x7f0300c4;
        public static final int layout_dodgeInsetEdges = 0x7f0300c5;
        public static final int layout_insetEdge = 0x7f0300c6;
        public static final int layout_keyline = 0x7f0300c7;
        public static final int statusBarBackground = 0x7f030123;
    }
    public static final class style {
        private style() {}
        public static final int AppBaseTheme=0x7f0f000a;
        public static final int AppTheme=0x7f0f000b;
        public static final int TextAppearance_Compat_Notification=0x7f0f00fe;
        public static final int TextAppearance_Compat_Notification_Info=0x7f0f00ff;
        public static final int TextAppearance_Compat_Notification_Info_Media=0x7f0f0100;
        public static final int TextAppearance_Compat_Notification_Line2=0x7f0f0101;
        public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f0f0102;
        public static final int TextAppearance_Compat_Notification_Media=0x7f0f0103;
        public static final int TextAppearance_Compat_Notification_Time=0x7f0f0104;
        public static final int TextAppearance_Compat_Notification_Time_Media=0x7f0f0105;
        public static final int TextAppearance_Compat_Notification_Title=0x7f0f0106;
        public static final int TextAppearance_Compat_Notification_Title_Media=0x7f0f0107;
        public static final int Widget_Compat_NotificationActionContainer=0x7f0f017b;
        public static final int Widget_Compat_NotificationActionText=0x7f0f017c;
        public static final int Widget_Support_CoordinatorLayout=0x7f0f0183;
    }
    public static final class id {
        private id() {}
        public static final int action0=0x7f080008;
        public static final int action_container=0x7f080013;
        public static final int action_divider=0x7f080016;
        public static final int action_image=0x7f080017;
        public static final int action_settings=0x7f08001f;
        public static final int action_text=0x7f080020;
        public static final int actions=0x7f080023;
        public static final int async=0x7f080036;
        public static final int blocking=0x7f08003e;
        public static final int bottom=0x7f080040;
        public static final int cancel_action=0x7f080066;
        public static final int chronometer=0x7f08007a;
        public static final int end=0x7f0800e8;
        public static final int end_padder=0x7f0800e9;
        public static final int forever=0x7f080107;
        public static final int icon=0x7f080190;
        public static final int icon_group=0x7f080191;
        public static final int info=0x7f0801b1;
        public static final int italic=0x7f0801bb;
        public static final int left=0x7f0801cc;
        public static final int line1=0x7f0801ce;
        public static final int line3=0x7f0801cf;
        public static final int media_actions=0x7f0801f5;
        public static final int none=0x7f080202;
        public static final int normal=0x7f080203;
        public static final int notification_background=0x7f080204;
        public static final int notification_main_column=0x7f080205;
        public static final int notification_main_column_container=0x7f080206;
        public static final int right=0x7f080224;
        public static final int right_icon=0x7f080225;
        public static final int right_side=0x7f080226;
        public static final int start=0x7f08029d;
        public static final int status_bar_latest_event_content=0x7f08029f;
        public static final int tag_transition_group=0x7f0802aa;
        public static final int text=0x7f0802ad;
        public static final int text2=0x7f0802af;
        public static final int time=0x7f0802ba;
        public static final int title=0x7f0802bb;
        public static final int top=0x7f0802c5;
    }
}
