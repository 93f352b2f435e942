package android.support.graphics.drawable;

public final class R
{
    public static final class string
    {
        public static final int status_bar_notification_info_overflow = 2131689940;
    }
    
    public static final class style
    {
        public static final int TextAppearance_Compat_Notification = 2131755306;
        public static final int TextAppearance_Compat_Notification_Info = 2131755307;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755309;
        public static final int TextAppearance_Compat_Notification_Time = 2131755312;
        public static final int TextAppearance_Compat_Notification_Title = 2131755314;
        public static final int Widget_Compat_NotificationActionContainer = 2131755437;
        public static final int Widget_Compat_NotificationActionText = 2131755438;
    }
    
    public static final class layout
    {
        public static final int notification_action = 2131427829;
        public static final int notification_action_tombstone = 2131427830;
        public static final int notification_template_custom_big = 2131427837;
        public static final int notification_template_icon_group = 2131427838;
        public static final int notification_template_part_chronometer = 2131427842;
        public static final int notification_template_part_time = 2131427843;
    }
    
    public static final class integer
    {
        public static final int status_bar_notification_info_maxnum = 2131361803;
    }
    
    public static final class id
    {
        public static final int action_container = 2131296305;
        public static final int action_divider = 2131296307;
        public static final int action_image = 2131296308;
        public static final int action_text = 2131296314;
        public static final int actions = 2131296325;
        public static final int async = 2131296345;
        public static final int blocking = 2131296372;
        public static final int chronometer = 2131296518;
        public static final int forever = 2131296773;
        public static final int icon = 2131296856;
        public static final int icon_group = 2131296858;
        public static final int info = 2131296880;
        public static final int italic = 2131296885;
        public static final int line1 = 2131297144;
        public static final int line3 = 2131297145;
        public static final int normal = 2131297485;
        public static final int notification_background = 2131297488;
        public static final int notification_main_column = 2131297492;
        public static final int notification_main_column_container = 2131297493;
        public static final int right_icon = 2131297629;
        public static final int right_side = 2131297631;
        public static final int text = 2131297957;
        public static final int text2 = 2131297958;
        public static final int time = 2131297968;
        public static final int title = 2131297976;
    }
    
    public static final class drawable
    {
        public static final int notification_action_background = 2131231137;
        public static final int notification_bg = 2131231138;
        public static final int notification_bg_low = 2131231139;
        public static final int notification_bg_low_normal = 2131231140;
        public static final int notification_bg_low_pressed = 2131231141;
        public static final int notification_bg_normal = 2131231142;
        public static final int notification_bg_normal_pressed = 2131231143;
        public static final int notification_icon_background = 2131231144;
        public static final int notification_template_icon_bg = 2131231145;
        public static final int notification_template_icon_low_bg = 2131231146;
        public static final int notification_tile_bg = 2131231147;
        public static final int notify_panel_notification_icon_bg = 2131231148;
    }
    
    public static final class dimen
    {
        public static final int compat_button_inset_horizontal_material = 2131165278;
        public static final int compat_button_inset_vertical_material = 2131165279;
        public static final int compat_button_padding_horizontal_material = 2131165280;
        public static final int compat_button_padding_vertical_material = 2131165281;
        public static final int compat_control_corner_material = 2131165282;
        public static final int notification_action_icon_size = 2131165390;
        public static final int notification_action_text_size = 2131165391;
        public static final int notification_big_circle_margin = 2131165392;
        public static final int notification_content_margin_start = 2131165393;
        public static final int notification_large_icon_height = 2131165394;
        public static final int notification_large_icon_width = 2131165395;
        public static final int notification_main_column_padding_top = 2131165396;
        public static final int notification_media_narrow_margin = 2131165397;
        public static final int notification_right_icon_size = 2131165398;
        public static final int notification_right_side_padding_top = 2131165399;
        public static final int notification_small_icon_background_padding = 2131165400;
        public static final int notification_small_icon_size_as_large = 2131165401;
        public static final int notification_subtext_size = 2131165402;
        public static final int notification_top_pad = 2131165403;
        public static final int notification_top_pad_large_text = 2131165404;
    }
    
    public static final class color
    {
        public static final int notification_action_color_filter = 2131099813;
        public static final int notification_icon_bg_color = 2131099814;
        public static final int ripple_material_light = 2131099850;
        public static final int secondary_text_default_material_light = 2131099853;
    }
    
    public static final class bool
    {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }
    
    public static final class attr
    {
        public static final int font = 2130968806;
        public static final int fontProviderAuthority = 2130968808;
        public static final int fontProviderCerts = 2130968809;
        public static final int fontProviderFetchStrategy = 2130968810;
        public static final int fontProviderFetchTimeout = 2130968811;
        public static final int fontProviderPackage = 2130968812;
        public static final int fontProviderQuery = 2130968813;
        public static final int fontStyle = 2130968814;
        public static final int fontWeight = 2130968815;
    }
    
    public static final class styleable
    {
        public static final int[] FontFamily = { 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813 };
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int[] FontFamilyFont = { 2130968806, 2130968814, 2130968815 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
