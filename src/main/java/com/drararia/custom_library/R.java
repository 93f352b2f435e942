package com.drararia.custom_library;

public final class R {
    public static final class attr {
        public static final int BottomItemView_icon_margin = 2130968576;
        public static final int BottomItemView_icon_normal = 2130968577;
        public static final int BottomItemView_normal_color = 2130968578;
        public static final int BottomItemView_selected_color = 2130968579;
        public static final int BottomItemView_text = 2130968580;
        public static final int BottomItemView_text_size = 2130968581;
        public static final int border_color = 2130968661;
        public static final int border_crop = 2130968662;
        public static final int border_overlay = 2130968663;
        public static final int border_width = 2130968664;
        public static final int bottom_icon = 2130968668;
        public static final int bottom_text_color = 2130968669;
        public static final int circle_radius = 2130968692;
        public static final int fastScrollEnabled = 2130968801;
        public static final int fastScrollHorizontalThumbDrawable = 2130968802;
        public static final int fastScrollHorizontalTrackDrawable = 2130968803;
        public static final int fastScrollVerticalThumbDrawable = 2130968804;
        public static final int fastScrollVerticalTrackDrawable = 2130968805;
        public static final int font = 2130968806;
        public static final int fontProviderAuthority = 2130968808;
        public static final int fontProviderCerts = 2130968809;
        public static final int fontProviderFetchStrategy = 2130968810;
        public static final int fontProviderFetchTimeout = 2130968811;
        public static final int fontProviderPackage = 2130968812;
        public static final int fontProviderQuery = 2130968813;
        public static final int fontStyle = 2130968814;
        public static final int fontWeight = 2130968815;
        public static final int isReMeasure = 2130968853;
        public static final int layoutManager = 2130968861;
        public static final int progressLayout = 2130968991;
        public static final int progress_default_color = 2130968995;
        public static final int progress_default_height = 2130968996;
        public static final int progress_reached_color = 2130968997;
        public static final int progress_reached_height = 2130968998;
        public static final int reverseLayout = 2130969016;
        public static final int rollviewpager_hint_alpha = 2130969018;
        public static final int rollviewpager_hint_color = 2130969019;
        public static final int rollviewpager_hint_gravity = 2130969020;
        public static final int rollviewpager_hint_mode = 2130969021;
        public static final int rollviewpager_hint_paddingBottom = 2130969022;
        public static final int rollviewpager_hint_paddingLeft = 2130969023;
        public static final int rollviewpager_hint_paddingRight = 2130969024;
        public static final int rollviewpager_hint_paddingTop = 2130969025;
        public static final int rollviewpager_hint_style = 2130969026;
        public static final int rollviewpager_play_delay = 2130969027;
        public static final int solid_color = 2130969051;
        public static final int spanCount = 2130969053;
        public static final int stackFromEnd = 2130969132;
        public static final int text = 2130969177;
        public static final int text_size = 2130969195;
        public static final int top_icon = 2130969224;
        public static final int top_text_color = 2130969225;
        public static final int videoHeightPercentage = 2130969248;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        public static final int default_img;
        public static final int main_bottom_tab_textcolor_normal;
        public static final int main_bottom_tab_textcolor_selected;
        public static final int notification_action_color_filter = 2131099813;
        public static final int notification_icon_bg_color = 2131099814;
        public static final int notification_material_background_media_default_color = 2131099815;
        public static final int notify_red;
        public static final int primary_text_default_material_dark = 2131099833;
        public static final int ripple_material_light = 2131099850;
        public static final int secondary_text_default_material_dark = 2131099852;
        public static final int secondary_text_default_material_light = 2131099853;

        static {
            default_img = 2131099743;
            notify_red = 2131099816;
            main_bottom_tab_textcolor_normal = 2131099790;
            main_bottom_tab_textcolor_selected = 2131099791;
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165278;
        public static final int compat_button_inset_vertical_material = 2131165279;
        public static final int compat_button_padding_horizontal_material = 2131165280;
        public static final int compat_button_padding_vertical_material = 2131165281;
        public static final int compat_control_corner_material = 2131165282;
        public static final int fastscroll_default_thickness = 2131165337;
        public static final int fastscroll_margin = 2131165338;
        public static final int fastscroll_minimum_range = 2131165339;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165376;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165377;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165378;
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

    public static final class drawable {
        public static final int bg_round_red = 2131230852;
        public static final int default_icon_bg;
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

        static {
            default_icon_bg = 2131230936;
        }
    }

    public static final class id {
        public static final int action0 = 2131296296;
        public static final int action_container = 2131296305;
        public static final int action_divider = 2131296307;
        public static final int action_image = 2131296308;
        public static final int action_text = 2131296314;
        public static final int actions = 2131296325;
        public static final int async = 2131296345;
        public static final int blocking = 2131296372;
        public static final int bottom_icon_view = 2131296379;
        public static final int bottom_textview = 2131296385;
        public static final int cancel_action = 2131296462;
        public static final int center = 2131296482;
        public static final int chronometer = 2131296518;
        public static final int dot = 2131296640;
        public static final int end_padder = 2131296666;
        public static final int forever = 2131296773;
        public static final int icon = 2131296856;
        public static final int icon_group = 2131296858;
        public static final int info = 2131296880;
        public static final int italic = 2131296885;
        public static final int item_touch_helper_previous_elevation = 2131296896;
        public static final int left = 2131297138;
        public static final int line1 = 2131297144;
        public static final int line3 = 2131297145;
        public static final int main_bottom_tab_icon;
        public static final int main_bottom_tab_notify_text;
        public static final int main_bottom_tab_text;
        public static final int media_actions = 2131297434;
        public static final int normal = 2131297485;
        public static final int notification_background = 2131297488;
        public static final int notification_main_column = 2131297492;
        public static final int notification_main_column_container = 2131297493;
        public static final int number = 2131297500;
        public static final int pb_progress;
        public static final int point = 2131297567;
        public static final int right = 2131297627;
        public static final int right_icon = 2131297629;
        public static final int right_side = 2131297631;
        public static final int rl_progress_layout = 2131297702;
        public static final int round = 2131297731;
        public static final int status_bar_latest_event_content = 2131297844;
        public static final int text = 2131297957;
        public static final int text2 = 2131297958;
        public static final int time = 2131297968;
        public static final int title = 2131297976;
        public static final int top_icon_view = 2131298002;
        public static final int top_textview = 2131298004;
        public static final int tv_alert;
        public static final int viewpager_inner;

        static {
            main_bottom_tab_icon = 2131297421;
            main_bottom_tab_notify_text = 2131297422;
            main_bottom_tab_text = 2131297423;
            pb_progress = 2131297529;
            tv_alert = 2131298029;
            viewpager_inner = 2131298635;
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361797;
        public static final int status_bar_notification_info_maxnum = 2131361803;
    }

    public static final class layout {
        public static final int gradient_icon_layout = 2131427611;
        public static final int gradient_textview_layout = 2131427612;
        public static final int layout_mainbottom_tab;
        public static final int notification_action = 2131427829;
        public static final int notification_action_tombstone = 2131427830;
        public static final int notification_media_action = 2131427831;
        public static final int notification_media_cancel_action = 2131427832;
        public static final int notification_template_big_media = 2131427833;
        public static final int notification_template_big_media_custom = 2131427834;
        public static final int notification_template_big_media_narrow = 2131427835;
        public static final int notification_template_big_media_narrow_custom = 2131427836;
        public static final int notification_template_custom_big = 2131427837;
        public static final int notification_template_icon_group = 2131427838;
        public static final int notification_template_lines_media = 2131427839;
        public static final int notification_template_media = 2131427840;
        public static final int notification_template_media_custom = 2131427841;
        public static final int notification_template_part_chronometer = 2131427842;
        public static final int notification_template_part_time = 2131427843;
        public static final int recycler_def_progress;
        public static final int test_item = 2131427942;

        static {
            layout_mainbottom_tab = 2131427820;
            recycler_def_progress = 2131427887;
        }
    }

    public static final class mipmap {
        public static final int bmp_error;
        public static final int user_head_default;

        static {
            bmp_error = 2131558417;
            user_head_default = 2131558892;
        }
    }

    public static final class string {
        public static final int app_name = 2131689531;
        public static final int def_loading;
        public static final int not_more;
        public static final int status_bar_notification_info_overflow = 2131689940;

        static {
            def_loading = 2131689577;
            not_more = 2131689793;
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755306;
        public static final int TextAppearance_Compat_Notification_Info = 2131755307;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755308;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755309;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755310;
        public static final int TextAppearance_Compat_Notification_Media = 2131755311;
        public static final int TextAppearance_Compat_Notification_Time = 2131755312;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755313;
        public static final int TextAppearance_Compat_Notification_Title = 2131755314;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755315;
        public static final int Widget_Compat_NotificationActionContainer = 2131755437;
        public static final int Widget_Compat_NotificationActionText = 2131755438;
    }

    public static final class styleable {
        public static final int[] BottomItemView = new int[]{2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581};
        public static final int BottomItemView_BottomItemView_icon_margin = 0;
        public static final int BottomItemView_BottomItemView_icon_normal = 1;
        public static final int BottomItemView_BottomItemView_normal_color = 2;
        public static final int BottomItemView_BottomItemView_selected_color = 3;
        public static final int BottomItemView_BottomItemView_text = 4;
        public static final int BottomItemView_BottomItemView_text_size = 5;
        public static final int[] CircleImageView = new int[]{2130968661, 2130968662, 2130968663, 2130968664, 2130968694, 2130968695, 2130968696, 2130968697, 2130969051};
        public static final int CircleImageView_border_color = 0;
        public static final int CircleImageView_border_crop = 1;
        public static final int CircleImageView_border_overlay = 2;
        public static final int CircleImageView_border_width = 3;
        public static final int CircleImageView_civ_border_color = 4;
        public static final int CircleImageView_civ_border_overlay = 5;
        public static final int CircleImageView_civ_border_width = 6;
        public static final int CircleImageView_civ_fill_color = 7;
        public static final int CircleImageView_solid_color = 8;
        public static final int[] CustomCircleProgress = new int[]{2130968692, 2130968995, 2130968996, 2130968997, 2130968998};
        public static final int CustomCircleProgress_circle_radius = 0;
        public static final int CustomCircleProgress_progress_default_color = 1;
        public static final int CustomCircleProgress_progress_default_height = 2;
        public static final int CustomCircleProgress_progress_reached_color = 3;
        public static final int CustomCircleProgress_progress_reached_height = 4;
        public static final int[] CustomRecycler = new int[]{2130968853, 2130968991, 2130969248};
        public static final int CustomRecycler_isReMeasure = 0;
        public static final int CustomRecycler_progressLayout = 1;
        public static final int CustomRecycler_videoHeightPercentage = 2;
        public static final int[] FontFamily = new int[]{2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{2130968806, 2130968814, 2130968815};
        public static final int[] GradientIconView = new int[]{2130968668, 2130969224};
        public static final int GradientIconView_bottom_icon = 0;
        public static final int GradientIconView_top_icon = 1;
        public static final int[] GradientTextView = new int[]{2130968669, 2130969177, 2130969195, 2130969225};
        public static final int GradientTextView_bottom_text_color = 0;
        public static final int GradientTextView_text = 1;
        public static final int GradientTextView_text_size = 2;
        public static final int GradientTextView_top_text_color = 3;
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130968801, 2130968802, 2130968803, 2130968804, 2130968805, 2130968861, 2130969016, 2130969053, 2130969132};
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        public static final int[] RollViewPager = new int[]{2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027};
        public static final int RollViewPager_rollviewpager_hint_alpha = 0;
        public static final int RollViewPager_rollviewpager_hint_color = 1;
        public static final int RollViewPager_rollviewpager_hint_gravity = 2;
        public static final int RollViewPager_rollviewpager_hint_mode = 3;
        public static final int RollViewPager_rollviewpager_hint_paddingBottom = 4;
        public static final int RollViewPager_rollviewpager_hint_paddingLeft = 5;
        public static final int RollViewPager_rollviewpager_hint_paddingRight = 6;
        public static final int RollViewPager_rollviewpager_hint_paddingTop = 7;
        public static final int RollViewPager_rollviewpager_hint_style = 8;
        public static final int RollViewPager_rollviewpager_play_delay = 9;
    }
}
